package com.elvitec.curo.flightlog.feature.dashboard

import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.isEligibleForAutoSync
import com.elvitec.curo.flightlog.domain.model.isEligibleForSync
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordStatsUseCase
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import timber.log.Timber

class DashboardViewModel(
    private val observeFlightLogs: ObserveFlightLogsUseCase,
    private val djiStorageAccess: DjiFlightRecordStorageAccess,
    private val processDjiFlightLogImport: ProcessDjiFlightLogImportUseCase,
    private val scanDjiFlightRecordStats: ScanDjiFlightRecordStatsUseCase,
) : ViewModel() {

    private val filesystemStatsState = MutableStateFlow(DjiFlightRecordStats(0, 0, 0))

    private suspend fun importFlightLogsForSyncPass() = withContext(Dispatchers.IO) {
        // Import failure is only logged, so the stats scan and the rest of the sync pass still run
        // on logs already imported.
        runCatching {
            processDjiFlightLogImport(
                maxParallelImports = DeviceSyncLimits.maxParallelImports(),
                onLogFileProcessed = { _, _ ->
                },
            )
        }.onFailure {
            Timber.tag("FlightLogSync").w(it, "Import before sync failed")
        }
        // Without all-files access the scan is skipped and the previous stats stay, which are
        // zeros if no scan has run yet.
        if (djiStorageAccess.hasAllFilesAccess()) {
            filesystemStatsState.value = scanDjiFlightRecordStats()
        }
    }

    /**
     * User-initiated passes use isEligibleForSync, automatic ones use isEligibleForAutoSync. Logs
     * whose files are still being written are skipped. Returns newest first.
     */
    private suspend fun snapshotSettledPendingLogs(
        userInitiated: Boolean,
        excludeIds: Set<String>,
    ): List<FlightLogItem> {
        // first() takes a single snapshot of the current logs instead of staying subscribed.
        val all = observeFlightLogs().first()
        val dashboard = dashboardLogsForUi(all)
        return dashboard
            .filter { it.id !in excludeIds }
            .filter { item ->
                if (userInitiated) item.status.isEligibleForSync()
                else item.status.isEligibleForAutoSync()
            }
            .filter { item ->
                val settled = isFlightRecordTxtWriteSettled(item.filePath)
                if (!settled) {
                    Timber.tag("FlightLogSync")
                        .d("Skip sync: flight record still writing path=%s", item.filePath)
                }
                settled
            }
            .sortedByDescending { it.timestamp }
    }

    private companion object
}
