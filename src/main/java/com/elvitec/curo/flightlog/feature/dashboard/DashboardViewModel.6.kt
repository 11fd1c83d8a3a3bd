package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.isEligibleForAutoSync
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import com.elvitec.curo.flightlog.infrastructure.mapbox.FlightLogSatelliteThumbnailCache
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class DashboardViewModel(
    private val flightLogRepository: FlightLogRepository,
    private val djiStorageAccess: DjiFlightRecordStorageAccess,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val appContext: Context
) : ViewModel() {

    private val filesystemStatsState = MutableStateFlow<DjiFlightRecordStats?>(null)
    private val isImportingMetadataState = MutableStateFlow(false)
    private val suppressAutoSyncForMissingS3Config = AtomicBoolean(false)

    fun importDjiFlightLogsNow() {
        viewModelScope.launch {
            isImportingMetadataState.value = true
            beginStatsRefresh()
            try {
                // Import errors are logged and not rethrown, so a failed import leaves the screen
                // usable and skips the auto-sync trigger.
                runCatching {
                    val count = withContext(Dispatchers.IO) {
                        flightLogRepository.importLogsFromDjiStorage()
                    }
                    Timber.tag("DjiFlightImport").i("Direct import count=%d", count)
                    // Without all-files access, stats are cleared to null rather than left showing
                    // an earlier scan.
                    if (!djiStorageAccess.hasAllFilesAccess()) {
                        filesystemStatsState.value = null
                    } else {
                        filesystemStatsState.value = withContext(Dispatchers.IO) {
                            flightLogRepository.refreshDjiFilesystemStats()
                        }
                    }
                    // With immediate set, the sync is not delayed after an import.
                    scheduleAutoSyncAfterRead(immediate = true)
                }.onFailure { error ->
                    Timber.tag("DjiFlightImport").w(error, "Direct import failed")
                }
            } finally {
                // Runs in finally so the importing flag and the stats refresh are always closed,
                // even when the import fails or the coroutine is cancelled.
                isImportingMetadataState.value = false
                finishStatsRefresh()
            }
        }
    }

    private var autoSyncTriggerJob: Job? = null

    // Replaces any pending auto-sync trigger with a new one.
    private fun scheduleAutoSyncAfterRead(immediate: Boolean = false) {
        autoSyncTriggerJob?.cancel()
        autoSyncTriggerJob = viewModelScope.launch {
            runScheduledAutoSync(immediate)
        }
    }

    private suspend fun maybeAutoSyncAfterImport() {
        // Guards run in order: session, then network, then the cloud config flag. The log list is
        // only read from the database once all three pass.
        if (!ensureValidAuthSessionUseCase()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: OAuth session invalid or refresh failed")
            return
        }
        if (!appContext.isValidatedInternetConnected()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: offline")
            return
        }
        // While this flag is set, every trigger returns here, whatever the session and network
        // state.
        if (suppressAutoSyncForMissingS3Config.get()) {
            Timber.tag("FlightLogSync").w("Auto-sync skipped: cloud storage config missing")
            return
        }
        val pending = withContext(Dispatchers.IO) {
            flightLogRepository.listLogs().filter { it.status.isEligibleForAutoSync }
        }
        if (pending.isEmpty()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: no queued or uploading logs")
            return
        }
        // Only QUEUED and UPLOADING are counted, so these two numbers can sum to less than
        // pending.size.
        Timber.tag("EllipsoidHae").i(
            "auto-sync trigger queued=%d uploading=%d",
            pending.count { it.status == FlightLogStatus.QUEUED },
            pending.count { it.status == FlightLogStatus.UPLOADING }
        )
        Timber.tag("DjiFlightImport")
            .i("Auto-sync pending flight logs after read/import")
        syncAllFlightLogs()
    }

    fun openDjiStorageAccessSettings() {
        djiStorageAccess.launchManageStorageSettings()
    }

    private fun FlightLogItem.toRecentUiItem(startAtEpochMs: Long?): RecentFlightLogUiItem {
        return RecentFlightLogUiItem(
            id = id,
            logFilePath = filePath,
            detectedAtEpochMs = this.detectedAt.toEpochMilli(),
            startAtEpochMs = startAtEpochMs,
            thumbnailPath = resolveThumbnailPath(id, parseThumbnailPath),
            status = status,
            syncErrorMessage = syncErrorMessage,
            pilotId = pilotId,
            uploaderName = pilotName,
            parseDurationSeconds = parseDurationSeconds,
            parseDroneName = parseDroneName.orEmpty(),
            parseDroneSerial = parseDroneSerial.orEmpty()
        )
    }

    private fun resolveThumbnailPath(logId: String, dbPath: String?): String? {
        // The stored path is used only while its file still exists. Otherwise the parse cache is
        // tried by log id, and null means neither file exists.
        if (dbPath != null && java.io.File(dbPath).exists()) return dbPath
        val fallback = FlightLogSatelliteThumbnailCache.thumbnailFile(
            File(appContext.filesDir, "flight_parse_cache"),
            logId
        )
        return if (fallback.exists()) fallback.absolutePath else null
    }

    private fun buildRecentUiItems(
        allLogs: List<FlightLogItem>,
        startEpochByLogId: Map<String, Long>
    ): List<RecentFlightLogUiItem> {
        // Newest detectedAt comes first. startAtEpochMs is null for any log whose id is not in the
        // map.
        return dashboardLogsForUi(allLogs)
            .sortedByDescending { it.detectedAt }
            .map { log ->
                log.toRecentUiItem(
                    startAtEpochMs = startEpochByLogId[log.id]
                )
            }
    }

}
