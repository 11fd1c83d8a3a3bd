package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import timber.log.Timber
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class DashboardViewModel(
    private val appContext: Context
) : ViewModel() {

    /**
     * Running count of items found already on the server. It is atomic because the concurrent
     * collections passed in suggest uploads run in parallel.
     */
    private val alreadyOnServerInRun = AtomicInteger()

    // Uploads one flight log, retrying as needed, and updates the run counters,
    // progress and history records. Non-auth failures on the first pass are deferred.
    suspend fun uploadLogWithRetries(
        ready: ParsedSyncReady,
        doneCount: AtomicInteger,
        alreadySyncedCount: AtomicInteger,
        failedCount: AtomicInteger,
        failureDetails: ConcurrentLinkedQueue<String>,
        runId: Long?,
        progressByLogId: ConcurrentHashMap<String, Float>,
        isRetryPass: Boolean,
        deferred: ConcurrentLinkedQueue<ParsedSyncReady>,
        onCountersChanged: () -> Unit,
        onNetworkLost: () -> Unit,
        onUploadStarted: () -> Unit
    ) {
        val item = ready.item
        val logId = item.id
        val uploadLabel = item.filePath
        // onNetworkLost fires only when the check fails, but the wait below runs either way.
        if (!appContext.isValidatedInternetConnected()) onNetworkLost()
        awaitNetworkConnected()
        onUploadStarted()
        // Seeding 0 makes the item show before the first progress callback arrives.
        progressByLogId[logId] = 0f
        onCountersChanged()
        // Progress values are clamped to 0..1 before they are stored.
        when (
            val res =
                performUploadWithRetries(
                    logId,
                    ready.cached,
                    onProgress = { p: Float ->
                        progressByLogId[logId] = p.coerceIn(0f, 1f)
                        onCountersChanged()
                    },
                    onNetworkLost = onNetworkLost,
                    onUploadStarted = onUploadStarted
                )
        ) {
            SyncAttemptOutcome.Success -> {
                doneCount.incrementAndGet()
                onCountersChanged()
                recordSyncHistoryItem(runId, logId, uploadLabel, SyncRunItemOutcome.SUCCESS)
            }
            SyncAttemptOutcome.AlreadySynced -> {
                alreadySyncedCount.incrementAndGet()
                // An already-synced item also counts as done, so alreadySyncedCount is a subset of
                // doneCount.
                doneCount.incrementAndGet()
                onCountersChanged()
                recordSyncHistoryItem(
                    runId,
                    logId,
                    uploadLabel,
                    SyncRunItemOutcome.ALREADY_SYNCED
                )
                // The number passed is the total after this increment, so the third duplicate
                // passes 3.
                showAlreadyOnServerProgressNotification(
                    alreadyOnServerInRun.incrementAndGet(),
                    item.filePath
                )
            }
            is SyncAttemptOutcome.Failure -> {
                // First-pass failures that are not auth failures are only queued for the retry
                // pass. They are not counted, recorded or reported until that pass fails again.
                if (!isRetryPass && !isAuthSyncFailureMessage(res.message)) {
                    Timber.tag("FlightLogSync")
                        .i(
                            "Deferring failure until retry pass logId=%s file=%s",
                            item.id,
                            File(item.filePath).name
                        )
                    deferred.add(ready)
                    onCountersChanged()
                } else {
                    val errLabel = res.message
                    recordSyncFailure(logId, uploadLabel, errLabel)
                    recordSyncHistoryItem(
                        runId,
                        logId,
                        uploadLabel,
                        SyncRunItemOutcome.FAILED,
                        errLabel
                    )
                    failedCount.incrementAndGet()
                    failureDetails.add(
                        formatSyncFailureDetail(
                            item.filePath,
                            res.message
                        )
                    )
                    onCountersChanged()
                }
            }
        }
    }
}
