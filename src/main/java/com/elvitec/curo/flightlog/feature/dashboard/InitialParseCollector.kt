/*
 * For each emitted log list, prefetches parses, schedules a deferred summary backfill and may
 * schedule auto sync. Prefetch and backfill are skipped while a batch sync runs, and the prefetch
 * runs under initialParseMutex so concurrent emissions do not overlap.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.isEligibleForAutoSync
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

internal class InitialParseCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<Pair<List<FlightLogItem>, Boolean>> {

    override suspend fun emit(value: Pair<List<FlightLogItem>, Boolean>) {
        val list = value.first

        // Checking batch sync inside the lock catches a batch that started while this call waited.
        viewModel.initialParseMutex.withLock {
            if (!viewModel.batchSync.isBatchSyncingValue) {
                val logsToPrefetch = viewModel.logsToPrefetchParse(list)
                viewModel.prefetchRecentFlightLogParsesUseCase(logsToPrefetch)
            }
        }

        // Read again after the lock, since batch sync state may have changed.
        if (!viewModel.batchSync.isBatchSyncingValue) {
            viewModel.scheduleDeferredListSummaryBackfill(list)
        }

        val dashboardLogs = viewModel.dashboardLogsForUi(list)
        val eligibleCount = dashboardLogs.count { item ->
            item.status.isEligibleForAutoSync()
        }

        // One eligible log among the dashboard logs, e.g. one of five, is enough to schedule auto
        // sync.
        if (eligibleCount > 0) {
            viewModel.scheduleAutoSyncAfterRead()
        }
    }
}
