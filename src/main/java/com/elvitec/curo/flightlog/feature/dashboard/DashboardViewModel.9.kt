package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Per-row sync state lives in the injected flows, keyed by log id: a set of ids currently syncing
 * and a progress fraction per id.
 */
class DashboardViewModel internal constructor(
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val dashboardSyncBridge: DashboardSyncBridge,
    private val appContext: Context,
    private val syncingRecentLogIdsState: MutableStateFlow<Set<String>>,
    private val uploadProgressByLogIdState: MutableStateFlow<Map<String, Float>>
) : ViewModel() {
    // Syncs a single recent flight log and records the attempt as its own sync history run.
    fun syncRecentFlightLog(item: RecentFlightLogUiItem) {
        viewModelScope.launch {
            if (!isValidatedInternetConnected(appContext)) {
                showSyncOfflineUnavailableNotification()
                return@launch
            }
            val sessionOk = ensureValidAuthSessionUseCase()
            if (!sessionOk) {
                showSyncAuthRequiredNotification()
                return@launch
            }
            // Skipped without a notification or a history run, because nothing has been recorded
            // yet.
            if (!isFlightRecordTxtWriteSettled(item.filePath)) {
                Timber.tag("FlightLogSync").d("Skip sync: flight record still writing path=%s", item.filePath)
                return@launch
            }
            // Checked before any state changes, so an uploaded log never opens a history run.
            if (item.status == FlightLogStatus.UPLOADED) {
                showAlreadyOnServerNotification(item.filePath)
                return@launch
            }
            syncingRecentLogIdsState.update { it + item.id }
            // Progress for this row starts at 0.
            uploadProgressByLogIdState.update { it + (item.id to 0f) }
            val runId = startSyncHistoryRun(SyncRunTrigger.SINGLE)
            try {
                val cache = resolveAndEnsureParsed(item)
                // A log that cannot be resolved or parsed is recorded as a failed item and
                // summarised as 0 of 1.
                if (cache == null) {
                    val msg = appContext.getString(R.string.dashboard_sync_not_ready)
                    recordSyncFailure(item.id, item.filePath, msg)
                    recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.FAILED, msg)
                    showSyncRunSummaryNotification(0, 1)
                    return@launch
                }
                // Connectivity may have dropped during parsing, so this waits for a connection
                // instead of failing the run.
                if (!isValidatedInternetConnected(appContext)) {
                    awaitNetworkConnected()
                }
                when (
                    val outcome =
                        performUploadWithRetries(
                            logId = item.id,
                            cache = cache,
                            onProgress = { p ->
                                uploadProgressByLogIdState.update { it + (item.id to p.coerceIn(0f, 1f)) }
                            }
                        )
                ) {
                    SyncAttemptOutcome.Success -> {
                        dashboardSyncBridge.notifyFlightLogSyncCompleted(1)
                        recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.SUCCESS)
                        showSyncRunSummaryNotification(1, 1)
                    }

                    // Counts as completed for the bridge, but shows the already-on-server notice
                    // instead of a summary.
                    SyncAttemptOutcome.AlreadySynced -> {
                        dashboardSyncBridge.notifyFlightLogSyncCompleted(1)
                        recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.ALREADY_SYNCED)
                        showAlreadyOnServerNotification(item.filePath)
                    }

                    is SyncAttemptOutcome.Failure -> {
                        recordSyncFailure(item.id, item.filePath, outcome.message)
                        recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.FAILED, outcome.message)
                        showSyncRunSummaryNotification(0, 1)
                    }
                }
            } finally {
                // Runs on every path after the run starts, including the early return and any
                // exception, so the run is always closed and the row leaves the syncing state with
                // its progress entry removed.
                finishSyncHistoryRun(runId)
                syncingRecentLogIdsState.update { it - item.id }
                uploadProgressByLogIdState.update { it - item.id }
            }
        }
    }

}
