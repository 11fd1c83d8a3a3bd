package com.elvitec.curo.flightlog.feature.dashboard

import kotlin.math.max

/**
 * A path ending in '/' has an empty tail, so the whole path is shown instead.
 */
fun flightLogFileNameForUi(filePath: String): String =
    filePath.substringAfterLast('/').ifBlank { filePath }

/** Same string as [flightLogFileNameForUi]. */
fun flightLogDetailTitle(filePath: String): String = flightLogFileNameForUi(filePath)

fun formatSyncFailureDetail(
    filePath: String,
    message: String,
): String = "${flightLogFileNameForUi(filePath)}: $message"

/**
 * [filesystemTotalFiles] comes from scanning storage. When the DB tracks fewer rows than that,
 * the DB-only pending term is too low, so it is reconciled with total minus synced minus rejected.
 */
fun resolvePendingUploadCount(
    dbPending: Int,
    dbSynced: Int,
    dbRejected: Int,
    dbTrackedCount: Int,
    filesystemTotalFiles: Int?,
): Int {
    if (filesystemTotalFiles == null) return dbPending
    if (dbTrackedCount >= filesystemTotalFiles) return dbPending
    // Example: 10 files on disk, 7 tracked, 4 synced, 1 rejected, dbPending 2 gives max(2, 5) = 5.
    return max(dbPending, filesystemTotalFiles - dbSynced - dbRejected)
}

/** True when nothing is left to upload. */
fun shouldAnnounceAllLogsSynced(pendingUpload: Int): Boolean =
    pendingUpload <= 0
