package com.elvitec.curo.flightlog.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.model.isEligibleForSync
import com.elvitec.curo.flightlog.domain.model.isNotSyncedForStats
import com.elvitec.curo.flightlog.domain.model.isRejectedForStats
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class DashboardViewModel(
    private val flightLogRepository: FlightLogRepository,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val ensureFlightLogParsedUseCase: EnsureFlightLogParsedUseCase,
) : ViewModel() {

    private var listSummaryBackfillJob: Job? = null

    private val listSummaryBackfillMutex = Mutex()

    private companion object

    /** Counts today's, unsynced, rejected and uploaded flights for the dashboard. */
    private fun buildDashboardCounts(allLogs: List<FlightLogItem>, filesystemStats: DjiFlightRecordStats?): DashboardCounts {
        val visible = dashboardLogsForUi(allLogs)
        val today = LocalDate.now()
        val zone = ZoneId.systemDefault()
        val todayFromRows = visible.count { flightLocalDate(it, zone) == today }
        val unsyncedRows = visible.count { isNotSyncedForStats(it.status) }
        val rejectedRows = visible.count { isRejectedForStats(it.status) }
        val syncedRows = visible.count { it.status == FlightLogStatus.UPLOADED }
        // Today's count is the larger of the row count and the filesystem count; missing
        // filesystem stats count as 0.
        return DashboardCounts(
            maxOf(todayFromRows, filesystemStats?.flightsToday ?: 0),
            resolvePendingUploadCount(
                unsyncedRows,
                syncedRows,
                rejectedRows,
                allLogs.size,
                filesystemStats?.totalFiles,
            ),
            rejectedRows,
            syncedRows,
        )
    }

    /**
     * Only the newest sync-eligible logs are prefetched, capped at the number of parses allowed to
     * run in parallel.
     */
    internal fun logsToPrefetchParse(allLogs: List<FlightLogItem>): List<FlightLogItem> =
        dashboardLogsForUi(allLogs)
            .filter { isEligibleForSync(it.status) }
            .sortedByDescending { it.detectedAtEpochMs }
            .take(DeviceSyncLimits.maxParallelParses())

    // A parsed log still lacks its list summary (duration, or both drone name and serial).
    private fun needsFlightListSummaryBackfill(log: FlightLogItem): Boolean =
        !log.parsedFramesJsonPath.isNullOrBlank() &&
            (log.parseDurationSeconds == null ||
                (log.parseDroneName == null && log.parseDroneSerial == null))

    internal fun scheduleDeferredListSummaryBackfill(allLogs: List<FlightLogItem>) {
        val targets = dashboardLogsForUi(allLogs)
            .filter { needsFlightListSummaryBackfill(it) }
            .sortedByDescending { it.detectedAtEpochMs }
            .take(5)
        // With no targets, any backfill already scheduled is left running rather than cancelled.
        if (targets.isEmpty()) {
            return
        }
        // Cancelling the previous run means only the latest snapshot drives the backfill; an
        // earlier job still inside a parse holds the mutex below, so two runs never overlap.
        listSummaryBackfillJob?.cancel()
        listSummaryBackfillJob = viewModelScope.launch(Dispatchers.IO) {
            // Repeated calls within this window cancel the waiting job, so rapid list updates
            // collapse into one backfill.
            delay(750L)
            listSummaryBackfillMutex.withLock {
                for (log in targets) {
                    // Re-read the row; it may have been backfilled since the snapshot was taken.
                    val current = flightLogRepository.getFlightLogById(log.id) ?: log
                    if (!needsFlightListSummaryBackfill(current)) {
                        continue
                    }
                    // runCatching also catches coroutine cancellation; rethrowing it lets a
                    // superseded job stop instead of moving on to the next log.
                    runCatching { ensureFlightLogParsedUseCase(log) }
                        .onFailure { error ->
                            if (error is CancellationException) {
                                throw error
                            }
                            Timber.tag("FlightParse")
                                .w(error, "Deferred list-summary backfill failed. id=%s", log.id)
                        }
                    // Spaces out consecutive parses rather than running them back to back.
                    delay(120L)
                }
            }
        }
    }

    private suspend fun resolveAndEnsureParsed(item: RecentFlightLogUiItem): ParsedFlightLogCache? {
        val log = parseCacheRepository.resolveFlightLogForParse(
            item.id,
            item.filePath,
            item.detectedAtEpochMs,
            item.status,
        )
        val outcome = ensureFlightLogParsedUseCase(log)
        // Any outcome other than Ready yields null.
        return if (outcome is FlightLogEnsureParsedOutcome.Ready) outcome.cache else null
    }

}
