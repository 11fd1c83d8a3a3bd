/*
 * Reads the HTML page that Drive returns in place of file bytes and works out the next URL to
 * request. nextDownloadUrl tries four parsers in a fixed order: a download form, loose hidden
 * inputs, a uc link in an href, and a JSON downloadUrl value. Most results are rebuilt through
 * GoogleDriveUrlNormalizer.buildUsercontentDownloadUrl, so a missing confirm becomes "t". The
 * regexes are compiled once, and no mutable state is kept.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

object GoogleDriveWarningPage {

    /**
     * The lazy body capture stops each match at the first closing form tag, and [\s\S] lets it
     * span newlines.
     */
    private val FORM_TAG = Regex(
        """<form\b[^>]*>([\s\S]*?)</form>""",
        RegexOption.IGNORE_CASE,
    )

    private val ACTION_ATTR = Regex(
        """action\s*=\s*["']([^"']+)["']""",
        RegexOption.IGNORE_CASE,
    )

    private val INPUT_TAG = Regex(
        """<input\b[^>]*>""",
        RegexOption.IGNORE_CASE,
    )

    private val NAME_ATTR = Regex(
        """name\s*=\s*["']([^"']+)["']""",
        RegexOption.IGNORE_CASE,
    )

    private val VALUE_ATTR = Regex(
        """value\s*=\s*["']([^"']*)["']""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Matches either a relative /uc?export=download path or an absolute uc link on the drive or
     * docs host.
     */
    private val UC_HREF = Regex(
        """href\s*=\s*["'](/uc\?export=download[^"']+|https?://(?:drive|docs)\.google\.com/uc\?[^"']+)["']""",
        RegexOption.IGNORE_CASE,
    )

    private val DOWNLOAD_URL_JSON = Regex(
        """"downloadUrl"\s*:\s*"([^"]+)"""",
    )

    private val CONFIRM_QUERY = Regex("""[?&]confirm=([^&]+)""")

    private val UUID_QUERY = Regex("""[?&]uuid=([^&]+)""")

    // Tries each known warning-page layout in turn and returns the first usable URL.
    fun nextDownloadUrl(html: String, fallbackFileId: String?): String? {
        // The first non-null result wins, so a matching form takes precedence over loose inputs,
        // links and JSON data.
        parseFormDownloadUrl(html)?.let { return it }
        parseHiddenInputDownloadUrl(html, fallbackFileId)?.let { return it }
        parseUcHrefDownloadUrl(html)?.let { return it }
        parseQuotedDownloadUrl(html)?.let { return it }
        return null
    }

    fun looksLikeHtml(payload: String): Boolean {
        return payload.contains("<!DOCTYPE", ignoreCase = true) ||
            payload.contains("<html", ignoreCase = true)
    }

    private fun parseFormDownloadUrl(html: String): String? {
        // A form qualifies only if its markup mentions download-form, usercontent.google.com or a
        // uuid input, and the first qualifying form is used.
        val formHtml = FORM_TAG.findAll(html)
            .map { it.value }
            .firstOrNull { form ->
                form.contains("download-form", ignoreCase = true) ||
                    form.contains("usercontent.google.com", ignoreCase = true) ||
                    form.contains("name=\"uuid\"", ignoreCase = true)
            }
            ?: return null

        // Escaped ampersands are restored, and a missing action becomes an empty string, which
        // leads to the usercontent builder below.
        val action = ACTION_ATTR.find(formHtml)
            ?.groupValues
            ?.getOrNull(1)
            ?.replace("&amp;", "&")
            ?.trim()
            .orEmpty()

        val inputs = parseHiddenInputs(formHtml.ifBlank { html })
        if (inputs.isEmpty()) return null

        val fileId = inputs["id"] ?: return null
        val confirm = inputs["confirm"].orEmpty().takeIf { it.isNotBlank() } ?: "t"
        val uuid = inputs["uuid"].orEmpty().takeIf { it.isNotBlank() }

        return when {
            // An absolute action keeps its host and path and has id, confirm and uuid merged into
            // its query; a relative or missing action is replaced by the usercontent URL.
            action.startsWith("http") -> mergeQuery(action, fileId, confirm, uuid)
            else -> GoogleDriveUrlNormalizer.buildUsercontentDownloadUrl(fileId, confirm, uuid)
        }
    }

    private fun parseHiddenInputDownloadUrl(html: String, fallbackFileId: String?): String? {
        val inputs = parseHiddenInputs(html)
        // An id from the inputs wins over fallbackFileId, and with neither no URL is produced.
        val fileId = inputs["id"] ?: fallbackFileId ?: return null
        val confirm = inputs["confirm"].orEmpty().takeIf { it.isNotBlank() }
        val uuid = inputs["uuid"].orEmpty().takeIf { it.isNotBlank() }
        // Requiring confirm or uuid means a page whose inputs carry only an id is not taken as a
        // warning page.
        if (confirm == null && uuid == null) return null
        return GoogleDriveUrlNormalizer.buildUsercontentDownloadUrl(fileId, confirm ?: "t", uuid)
    }

    private fun parseUcHrefDownloadUrl(html: String): String? {
        val href = UC_HREF.find(html)
            ?.groupValues
            ?.getOrNull(1)
            ?.replace("&amp;", "&")
            ?: return null

        val absoluteUrl = if (href.startsWith("http")) href else "https://drive.google.com$href"
        // If no id can be read, the resolved href itself is returned.
        val fileId = GoogleDriveUrlNormalizer.extractFileId(absoluteUrl) ?: return absoluteUrl
        // Example: "/uc?export=download&confirm=xyz&id=abc" becomes a usercontent URL with id=abc,
        // export=download, confirm=xyz and authuser=0.
        val confirm = CONFIRM_QUERY.find(absoluteUrl)?.groupValues?.getOrNull(1) ?: "t"
        val uuid = UUID_QUERY.find(absoluteUrl)?.groupValues?.getOrNull(1)
        return GoogleDriveUrlNormalizer.buildUsercontentDownloadUrl(fileId, confirm, uuid)
    }

    private fun parseQuotedDownloadUrl(html: String): String? {
        val raw = DOWNLOAD_URL_JSON.find(html)?.groupValues?.getOrNull(1) ?: return null
        // Undo the JSON escaping used inside embedded script data.
        val decoded = raw
            .replace("\\u003d", "=")
            .replace("\\u0026", "&")
            .replace("\\/", "/")
        // Only absolute http or https results are accepted.
        return decoded.takeIf { it.startsWith("http") }
    }

    /**
     * Every input tag is read whatever its type; a repeated name keeps the last value, and a
     * missing value attribute gives an empty string.
     */
    internal fun parseHiddenInputs(html: String): Map<String, String> {
        val values = linkedMapOf<String, String>()
        INPUT_TAG.findAll(html).forEach { tag ->
            val source = tag.value
            val name = NAME_ATTR.find(source)?.groupValues?.getOrNull(1) ?: return@forEach
            val value = VALUE_ATTR.find(source)?.groupValues?.getOrNull(1).orEmpty()
            if (name.isNotBlank()) {
                values[name] = value
            }
        }
        return values
    }

    private fun mergeQuery(action: String, fileId: String, confirm: String, uuid: String?): String {
        val base = action.substringBefore("?")
        val existingQuery = action.substringAfter("?", missingDelimiterValue = "")
        val params = linkedMapOf<String, String>()

        // Existing query pairs keep their order, and a pair without "=" is stored with an empty
        // value.
        existingQuery
            .split("&")
            .filter { it.isNotBlank() }
            .forEach { pair ->
                val key = pair.substringBefore("=")
                val value = pair.substringAfter("=", "")
                if (key.isNotBlank()) {
                    params[key] = value
                }
            }

        params["id"] = fileId
        params["export"] = params["export"].orEmpty().ifBlank { "download" }
        params["confirm"] = confirm
        if (!uuid.isNullOrBlank()) {
            params["uuid"] = uuid
        }

        // Keys and values are joined exactly as stored, without re-encoding.
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return "$base?$query"
    }
}
