package com.elvitec.curo.flightlog.domain.model

import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordSettle

/**
 * One flight record file on disk.
 *
 * - **[lastModifiedEpochMs]** — file mtime.
 * - **[sizeBytes]** — file length.
 * - **[matchesStoredMetadata]** — both mtime and size equal the stored values.
 *   Always false if either stored value is missing.
 * - **[matchesStoredSize]** — same length as the stored size; false if none is stored.
 * - **[isWriteSettled]** — delegates to [DjiFlightRecordSettle] to check the file is no longer being written.
 */
data class DjiFlightRecordFile(
    val absolutePath: String,
    val fileName: String,
    val lastModifiedEpochMs: Long,
    val sizeBytes: Long,
) {
    fun matchesStoredMetadata(storedLastModified: Long?, storedSizeBytes: Long?): Boolean = when {
        // A missing stored value counts as a mismatch, so a file with no stored record never
        // matches.
        storedLastModified == null || storedSizeBytes == null -> false
        else -> lastModifiedEpochMs == storedLastModified && sizeBytes == storedSizeBytes
    }

    fun matchesStoredSize(storedSizeBytes: Long?): Boolean {
        // Ignores mtime, so a file rewritten to the same length still matches.
        if (storedSizeBytes == null) return false
        return sizeBytes == storedSizeBytes
    }

    /**
     * Defaults to the current clock and a 10000 ms (10 s) window; pass nowEpochMs explicitly for a
     * repeatable result.
     */
    fun isWriteSettled(
        nowEpochMs: Long = System.currentTimeMillis(),
        settleMs: Long = 10000L,
    ): Boolean = DjiFlightRecordSettle.isWriteSettled(
        lastModifiedEpochMs,
        sizeBytes,
        nowEpochMs,
        settleMs,
    )
}
