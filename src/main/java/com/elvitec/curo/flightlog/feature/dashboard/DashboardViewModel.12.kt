package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import java.io.File
import timber.log.Timber

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val flightLogRepository: FlightLogRepository,
    private val ingestionService: FlightLogIngestionService,
    private val reparseMutations: FlightLogReparseMutationService,
    private val syncApi: ElvitecSyncApi,
    syncQueue: ElvitecSyncQueue,
    applicationContext: Context,
    private val processFlightLogs: ProcessFlightLogsUseCase,
    private val settings: SettingsRepository,
    private val studioCredentialStore: StudioCredentialStore,
    private val flutterInterop: FlutterInterop,
    private val homeLocationEstimator: FlightHomeLocationEstimator,
    private val recordSyncHistory: RecordSyncHistoryUseCase,
    private val checkAuth: CheckAuthUseCase,
    private val appContext: Context,
    internal val reparseBackgroundQueue: ReparseBackgroundQueue,
    private val notificationManager: InAppNotificationManager,
) : ViewModel() {

    internal val batchSync: FlightLogBatchSyncCoordinator = topLevelFlightLogBatchSync

    private companion object

    internal suspend fun recordSyncFailure(logId: String, filePath: String, message: String) {
        // Only the file name is logged, not the full path.
        Timber.tag("EllipsoidHae").w(
            "mark FAILED logId=%s file=%s message=%s",
            logId,
            File(filePath).name,
            message,
        )
        flightLogRepository.markSyncFailed(
            logId,
            formatSyncFailureDetail(filePath, message),
        )
    }

    /**
     * History recording must never block a sync. A failed start yields null, and the finish and
     * item calls then do nothing for that run.
     */
    private suspend fun startSyncHistoryRun(trigger: SyncRunTrigger): Long? =
        runCatching { recordSyncHistory.start(trigger) }
            .onFailure { Timber.tag("SyncHistory").w(it, "Failed to start sync history run") }
            .getOrNull()

    private suspend fun finishSyncHistoryRun(runId: Long?) {
        if (runId == null) return
        runCatching { recordSyncHistory.finish(runId) }
            .onFailure { Timber.tag("SyncHistory").w(it, "Failed to finish sync history run") }
    }

    internal suspend fun recordSyncHistoryItem(
        runId: Long?,
        logId: String,
        filePath: String,
        outcome: SyncRunItemOutcome,
        errorMessage: String? = null,
    ) {
        if (runId == null) return
        runCatching {
            recordSyncHistory.recordItem(
                runId = runId,
                flightLogId = logId,
                fileName = filePath,
                outcome = outcome,
                errorDetail = errorMessage?.let { formatSyncFailureDetail(filePath, it) },
            )
        }.onFailure { Timber.tag("SyncHistory").w(it, "Failed to record history item logId=%s", logId) }
    }

    internal fun showSkippedNoGpsNotification(fileName: String) {
        // The notification is tied to viewModelScope.
        notificationManager.show(
            type = NotificationType.WARNING,
            title = appContext.getString(R.string.notification_flight_log_skipped_no_gps_title),
            subtitle = appContext.getString(R.string.flight_log_skipped_no_gps, fileName),
            scope = viewModelScope,
        )
    }

    /** Warns that upload is unavailable because the device is offline. */
    private fun showSyncOfflineUnavailableNotification() {
        notificationManager.show(
            type = NotificationType.WARNING,
            title = appContext.getString(R.string.notification_sync_offline_title),
            subtitle = appContext.getString(R.string.notification_sync_offline_subtitle),
            scope = viewModelScope,
        )
    }

    private fun showSyncAuthRequiredNotification() {
        notificationManager.show(
            type = NotificationType.ERROR,
            title = appContext.getString(R.string.notification_sync_session_expired_title),
            subtitle = appContext.getString(R.string.notification_sync_session_expired_subtitle),
            scope = viewModelScope,
            null,
        )
    }

    /** Shows a cloud configuration error with [message] as the subtitle. */
    private fun showSyncCloudConfigNotification(message: String) {
        notificationManager.show(
            type = NotificationType.ERROR,
            title = appContext.getString(R.string.notification_sync_cloud_config_title),
            subtitle = message,
            scope = viewModelScope,
            null,
        )
    }

    /** True when [message] looks like an expired session or rejected credentials, not a generic server error. */
    internal fun isAuthSyncFailureMessage(message: String): Boolean {
        // Matching is case-insensitive. For example, "HTTP 401 Unauthorized" lowercases to contain
        // "unauthorized" and counts as an auth failure.
        val m = message.lowercase()
        return m.contains("oauth session expired") ||
            m.contains("session expired") ||
            m.contains("invalid token") ||
            m.contains("unauthorized")
    }

    private fun isAlreadySyncedFailureDetail(detail: String): Boolean {
        // Lowercasing lets "(HTTP=409)" match. "flight_id" only counts when "already" also appears
        // somewhere in the same detail.
        val d = detail.lowercase()
        return d.contains("already synced") ||
            d.contains("source_flight_id_taken") ||
            d.contains("source_track_id_taken") ||
            (d.contains("flight_id") && d.contains("already")) ||
            d.contains("(http=409)") ||
            d.contains("http 409")
    }

    /**
     * Starts a batch upload of flight logs in the batch sync coordinator's scope.
     * Does nothing when a batch sync is already running.
     *
     * [userInitiated] true when the user requested the sync.
     */
    fun syncAllFlightLogs(userInitiated: Boolean = false) {
        // tryBegin is the only gate, so a call made while another batch is running returns here
        // without starting the foreground service or a second run.
        if (!batchSync.tryBegin()) return
        SyncAllForegroundService.start(appContext, 0)
        // This launches in the coordinator's scope rather than viewModelScope, so the run's
        // lifetime follows the coordinator, not this view model.
        batchSync.scope.launch {
            try {
                runSyncAllFlightLogs(userInitiated = userInitiated)
            } finally {
                batchSync.end()
                SyncAllForegroundService.complete(appContext)
            }
        }
    }

}
