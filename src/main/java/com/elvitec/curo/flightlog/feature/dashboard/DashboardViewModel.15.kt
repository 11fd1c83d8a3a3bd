package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome.FailureReason
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val appContext: Context,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val ensureFlightLogParsedUseCase: EnsureFlightLogParsedUseCase,
    private val notificationManager: InAppNotificationManager,
) : ViewModel() {

    internal val batchSync = FlightLogBatchSyncCoordinator(appContext)

    private var syncRunSummaryResetJob: Job? = null
    /**
     * These are running totals across consecutive sync runs. They are cleared only by the delayed
     * reset job.
     */
    private val pendingSummarySynced = AtomicInteger(0)
    private val pendingSummaryAttempted = AtomicInteger(0)
    private val pendingSummaryAlreadySynced = AtomicInteger(0)

    private suspend fun awaitNetworkForBatch(
        waitingForNetwork: AtomicBoolean,
        onWaiting: () -> Unit,
        syncedCounter: AtomicInteger,
        attemptedCounter: AtomicInteger,
    ) {
        // The wait is skipped entirely when a validated connection already exists.
        if (appContext.isValidatedInternetConnected()) return
        // The flag is set before the callback so the callback reads the waiting state. It is
        // cleared before the second call for the same reason.
        waitingForNetwork.set(true)
        onWaiting()
        // The foreground service is shown the counts reached so far while it waits.
        SyncAllForegroundService.waitingNetwork(
            appContext = appContext,
            syncedCount = syncedCounter.get(),
            attemptedCount = attemptedCounter.get(),
        )
        awaitNetworkConnected()
        waitingForNetwork.set(false)
        onWaiting()
    }

    private suspend fun uploadReadyLogs(
        readyLogs: List<ParsedSyncReady>,
        includeFailedLogs: Boolean,
        pendingSyncQueue: ConcurrentLinkedQueue<ParsedSyncReady>,
        syncedCount: AtomicInteger,
        attemptedCount: AtomicInteger,
        alreadySyncedCount: AtomicInteger,
        failedSyncPaths: ConcurrentLinkedQueue<String>,
        syncRunStartEpochMs: Long?,
        activeSyncLogProgressByPath: ConcurrentHashMap<String, Float>,
        onWaitingNetworkChanged: () -> Unit,
        onProgressChanged: () -> Unit,
        onActiveLogsChanged: () -> Unit,
    ) {
        // coroutineScope returns only after every upload launched in this scope has finished. A
        // failure in one upload cancels the others.
        coroutineScope {
            uploadReadyLogsWork(
                readyLogs = readyLogs,
                pendingSyncQueue = pendingSyncQueue,
                activeSyncLogProgressByPath = activeSyncLogProgressByPath,
                includeFailedLogs = includeFailedLogs,
                failedSyncPaths = failedSyncPaths,
                syncedCount = syncedCount,
                attemptedCount = attemptedCount,
                alreadySyncedCount = alreadySyncedCount,
                syncRunStartEpochMs = syncRunStartEpochMs,
                uploadCoroutineScope = this,
                onStartUploadingChanged = onWaitingNetworkChanged,
                onProgressChanged = onProgressChanged,
                onActiveLogsChanged = onActiveLogsChanged,
            )
        }
    }

    private fun showAllLogsAlreadySyncedNotification() {
        // This uses the same notification key as the batch summary.
        notificationManager.show(
            type = NotificationType.SUCCESS,
            title = appContext.getString(R.string.notification_all_logs_already_synced),
            subtitle = appContext.getString(R.string.notification_all_logs_already_synced_subtitle),
            viewModelScope = viewModelScope,
            notificationKey = "sync-batch-summary",
        )
    }

    private fun showAlreadyOnServerNotification(filePath: String) {
        showAlreadyOnServerProgressNotification(
            count = 1,
            firstFilePath = filePath,
        )
    }

    private fun showAlreadyOnServerProgressNotification(
        count: Int,
        firstFilePath: String,
    ) {
        val subtitle =
            if (count <= 1) {
                appContext.getString(
                    R.string.notification_file_already_on_server_subtitle,
                    firstFilePath.flightLogFileNameForUi(),
                )
            } else {
                appContext.getString(
                    R.string.dashboard_sync_progress_already_on_server,
                    count,
                )
            }
        notificationManager.show(
            type = NotificationType.SUCCESS,
            title = appContext.getString(R.string.notification_file_already_on_server_title),
            subtitle = subtitle,
            viewModelScope = viewModelScope,
            notificationKey = "sync-already-on-server",
        )
    }

    private fun noteSyncRunFinished(
        syncedCount: Int,
        attemptedCount: Int,
        alreadySyncedCount: Int,
    ) {
        // A run that attempted nothing leaves both the totals and the notification untouched.
        if (attemptedCount <= 0) return
        // A run in which every log was already on the server gets no batch summary.
        if (alreadySyncedCount > 0 && alreadySyncedCount >= attemptedCount) return
        // The summary shows totals accumulated since the last reset, not just this run's counts.
        showSyncRunSummaryNotification(
            syncedCount = pendingSummarySynced.addAndGet(syncedCount),
            attemptedCount = pendingSummaryAttempted.addAndGet(attemptedCount),
            alreadySyncedCount = pendingSummaryAlreadySynced.addAndGet(alreadySyncedCount),
        )
        // Cancelling the earlier reset keeps a pending reset from zeroing the totals that were
        // just added to, so back-to-back runs add up. For example, runs of 3 synced of 5 and then
        // 2 of 2 show 5 of 7.
        syncRunSummaryResetJob?.cancel()
        // Clear the accumulated totals once no batch sync is running anymore.
        syncRunSummaryResetJob = viewModelScope.launch {
            delay(2_000)
            while (true) {
                if (!batchSync.mutex.isLocked && !batchSync.isBatchSyncingValue()) {
                    pendingSummarySynced.set(0)
                    pendingSummaryAttempted.set(0)
                    pendingSummaryAlreadySynced.set(0)
                    return@launch
                }
                delay(2_000)
            }
        }
    }

    private fun showSyncRunSummaryNotification(
        syncedCount: Int,
        attemptedCount: Int,
        alreadySyncedCount: Int = 0,
    ) {
        // With nothing attempted, the summary notification is removed instead of showing 0 of 0.
        if (attemptedCount <= 0) {
            notificationManager.dismiss(notificationKey = "sync-batch-summary")
            return
        }
        // "Complete" means no attempt failed. Already-synced logs count toward synced here.
        val isComplete = syncedCount >= attemptedCount
        val allAlreadyOnServer =
            alreadySyncedCount > 0 && alreadySyncedCount >= attemptedCount
        // Full success is SUCCESS, a partial result is WARNING, and zero synced is ERROR.
        val type =
            when {
                isComplete -> NotificationType.SUCCESS
                syncedCount > 0 -> NotificationType.WARNING
                else -> NotificationType.ERROR
            }
        val title =
            if (allAlreadyOnServer) {
                appContext.getString(R.string.notification_file_already_on_server_title)
            } else {
                appContext.getString(
                    R.string.notification_sync_run_summary_title,
                    syncedCount,
                    attemptedCount,
                )
            }
        val subtitle =
            when {
                allAlreadyOnServer ->
                    appContext.getString(
                        R.string.dashboard_sync_progress_already_on_server,
                        alreadySyncedCount,
                    )
                // Even a complete run names the already-present logs when there were any. The
                // plain complete text is used only when none were.
                alreadySyncedCount > 0 && isComplete ->
                    appContext.getString(
                        R.string.dashboard_sync_progress_already_on_server,
                        alreadySyncedCount,
                    )
                isComplete -> appContext.getString(R.string.notification_sync_run_summary_complete_subtitle)
                else -> appContext.getString(R.string.notification_sync_run_summary_failed_subtitle)
            }
        notificationManager.show(
            type = type,
            title = title,
            subtitle = subtitle,
            viewModelScope = viewModelScope,
            notificationKey = "sync-batch-summary",
        )
    }

    private fun parseFailureMessage(reason: FailureReason): String {
        return when (reason) {
            FailureReason.FileMissing -> appContext.getString(R.string.dashboard_sync_parse_failed_file_missing)
            FailureReason.NativeLibraryMissing -> appContext.getString(R.string.dashboard_sync_parse_failed_native_missing)
            FailureReason.NeedsNetworkForKeychain -> appContext.getString(R.string.dashboard_sync_parse_failed_needs_keychain)
            // Parse failures and unknown reasons share the generic message.
            FailureReason.ParseFailure,
            FailureReason.Unknown -> appContext.getString(R.string.dashboard_sync_parse_failed)
        }
    }

    internal suspend fun parseLogForSync(log: FlightLogItem): FlightLogEnsureParsedOutcome {
        // This is null when the repository holds no start time for the log.
        val startAtEpochMs = parseCacheRepository.startEpochMsByLogId.value[log.id]
        val resultLog = log.toRecentUiItem(startAtEpochMs)
        // The log is resolved through the parse cache before it is handed to the parse use case.
        val resolvedLog =
            parseCacheRepository.resolveFlightLogForParse(
                id = resultLog.id,
                filePath = resultLog.filePath,
                detectedAtEpochMs = resultLog.detectedAtEpochMs,
                status = resultLog.status,
            )
        return ensureFlightLogParsedUseCase(resolvedLog)
    }

    private companion object
}
