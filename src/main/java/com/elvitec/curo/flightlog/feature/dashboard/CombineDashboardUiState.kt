package com.elvitec.curo.flightlog.feature.dashboard

/**
 * Merges both partial states and the batch sync inputs into the full dashboard state.
 * A last sync with zero files reports no file count.
 */
internal fun combineDashboardUiState(
    partials: Pair<DashboardUiStatePartialA, DashboardUiStatePartialB>,
    batchProgress: BatchSyncProgressUi?,
    uploadProgress: Map<String, Float>,
    timestampMs: Long?,
    enabled: Boolean
): DashboardUiState {
    val (partialA, partialB) = partials
    // Without a last sync, both the epoch and the file count become null.
    val lastSyncEpochMs = partialB.lastSyncInfo?.epochMs
    // Counts of zero or below become null, so 0 files gives null and 3 gives 3.
    val lastSyncFileCount = partialB.lastSyncInfo?.fileCount?.takeIf { it > 0 }
    return DashboardUiState(
        lastSyncEpochMs,
        lastSyncFileCount,
        partialA.counts.flightsToday,
        partialA.counts.pendingUpload,
        partialA.counts.rejected,
        partialA.counts.synced,
        partialA.recent,
        partialA.syncingIds,
        partialA.isPrefetching || partialB.isImportingMetadata,
        partialA.parsedIds,
        partialB.flightLogDetail,
        partialB.batchSyncing,
        batchProgress,
        uploadProgress,
        timestampMs,
        enabled,
        partialB.hasDjiStorageAccess
    )
}
