package com.elvitec.curo.flightlog.domain.dji

import java.util.Locale

/**
 * Shared external-storage volume-root heuristics.
 * **No Android dependencies:** NO [android.content.Context], [android.os.Environment], or storage listeners.
 * Callers assemble candidates and pass [java.io.File]-like absolute paths as strings.
 */
object DjiStorageVolumeRoots {

    /** Known storage root paths, including legacy variants. */
    val STATIC_PATHS: List<String> = listOf(
        "/sdcard",
        "/storage/sdcard",
        "/storage/sdcard0",
        "/storage/sdcard1",
        "/mnt/sdcard",
        "/mnt/sdcard0",
        "/mnt/shell/emulated/0",
        "/storage/emulated/0",
        "/storage/emulated/legacy",
        "/mnt/media_rw/sdcard0"
    )

    /**
     * Derive a physical volume root from an app-specific external files dir.
     * Example: `/storage/emulated/0/Android/data/pkg/files` → `/storage/emulated/0`.
     */
    fun volumeRootFromAppExternalFilesDir(filesDirAbsolutePath: String): String? {
        val trimmed = filesDirAbsolutePath.trimEnd(*charArrayOf())
        val marker = "/Android/data/"
        val idx = trimmed.indexOf(marker)
        if (idx <= 0) return null
        return trimmed.substring(0, idx)
    }

    /** Whether a child of a storage directory is worth scanning: not blank, hidden or a skipped name. */
    fun shouldIncludeStorageChild(name: String): Boolean {
        val trimmed = name.trim()
        if (trimmed.isEmpty() || trimmed.startsWith(".")) return false
        val lower = trimmed.lowercase(Locale.ROOT)
        return lower !in SKIP_STORAGE_CHILD_NAMES
    }

    /** The primary volume under several aliases — same files, different absolute paths. */
    val PRIMARY_VOLUME_ALIASES: List<String> = listOf(
        "/sdcard",
        "/storage/sdcard",
        "/storage/sdcard0",
        "/mnt/sdcard",
        "/mnt/sdcard0",
        "/storage/emulated/0"
    )

    /** Top-level dirs under a storage volume that are not user log folders. */
    private val SKIP_STORAGE_CHILD_NAMES = setOf(
        "self",
        "emulated",
        "knox-emulated",
        "secure"
    )
}
