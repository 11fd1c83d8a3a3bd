/*
 * Turns Google Drive links into direct-download URLs, using stateless helpers that share no
 * mutable state. extractFileId reads the file id from a link. toDirectDownloadUrl uses that id to
 * rebuild a uc download link. buildDownloadCandidates lists three download URLs for one id, in the
 * order they should be tried.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

object GoogleDriveUrlNormalizer {

    // Tried in order; the first captured group is the Drive file id.
    private val FILE_ID_PATTERNS = listOf(
        Regex("""drive\.google\.com/file/d/([^/?]+)"""),
        Regex("""drive\.google\.com/open\?id=([^&]+)"""),
        Regex("""drive\.usercontent\.google\.com/download\?[^"]*id=([^&]+)"""),
        Regex("""[?&]id=([^&]+)"""),
    )

    fun extractFileId(url: String): String? {
        val trimmed = url.trim()
        if (trimmed.isBlank()) return null
        return FILE_ID_PATTERNS.firstNotNullOfOrNull { pattern ->
            pattern.find(trimmed)?.groupValues?.getOrNull(1)
        }
    }

    fun toDirectDownloadUrl(url: String): String {
        val trimmed = url.trim()
        if (trimmed.isBlank()) return trimmed
        // Links already on a download host are returned unchanged, as are links with no
        // recognisable id.
        if (trimmed.contains("drive.usercontent.google.com")) return trimmed
        if (trimmed.contains("drive.google.com/uc?")) return trimmed
        val fileId = extractFileId(trimmed) ?: return trimmed
        return buildUcDownloadUrl(fileId, confirm = "t")
    }

    /**
     * Ordered from the usercontent host with confirm=t, to uc with confirm=t, to uc with no
     * confirm parameter.
     */
    fun buildDownloadCandidates(fileId: String): List<String> = listOf(
        buildUsercontentDownloadUrl(fileId, confirm = "t"),
        buildUcDownloadUrl(fileId, confirm = "t"),
        buildUcDownloadUrl(fileId, confirm = null),
    )

    fun buildUsercontentDownloadUrl(
        fileId: String,
        confirm: String = "t",
        uuid: String? = null,
    ): String {
        val base = buildString {
            append("https://drive.usercontent.google.com/download")
            append("?id=")
            append(fileId)
            append("&export=download")
            append("&confirm=")
            append(confirm)
        }
        // When there is no uuid, authuser=0 is appended instead, so the two never appear together.
        return if (uuid.isNullOrBlank()) {
            "$base&authuser=0"
        } else {
            "$base&uuid=$uuid"
        }
    }

    /**
     * A null or blank confirm omits that parameter, and the id is always the last parameter.
     */
    fun buildUcDownloadUrl(fileId: String, confirm: String?): String = buildString {
        append("https://drive.google.com/uc?export=download")
        if (!confirm.isNullOrBlank()) {
            append("&confirm=")
            append(confirm)
        }
        append("&id=")
        append(fileId)
    }
}
