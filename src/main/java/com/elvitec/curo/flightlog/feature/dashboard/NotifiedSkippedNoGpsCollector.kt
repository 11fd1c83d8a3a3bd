/*
 * Shows a skipped-no-GPS notification for a file name the first time it arrives, unless a batch
 * sync or any per-log sync is running.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class NotifiedSkippedNoGpsCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        val newFile = viewModel.notifiedSkippedNoGpsFiles.add(value)
        // A name is recorded before the sync check, so one first seen during syncing is never
        // shown later.
        if (!newFile) return
        if (viewModel.batchSync.isBatchSyncingValue || viewModel.syncingRecentLogIdsState.value.isNotEmpty()) return
        viewModel.showSkippedNoGpsNotification(value)
    }
}
