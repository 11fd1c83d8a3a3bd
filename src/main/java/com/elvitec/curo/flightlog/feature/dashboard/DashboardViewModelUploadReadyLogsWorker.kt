/*
 * Uploads one ready log of a batch by delegating to uploadLogWithRetries, then handles any
 * exception that escapes that call. Cancellation is rethrown. Other errors are either queued in
 * deferredRetry or recorded as a failure in the failure store, sync history, counter and details.
 * The finally block runs on success, failure and cancellation alike, so batch progress is always
 * republished.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/**
 * Uploads one ready log of a batch. Unexpected errors are either deferred for retry or
 * recorded as failures; the log's progress entry is always cleared afterwards.
 */
internal suspend fun DashboardViewModel.uploadReadyLog(
    ready: ParsedSyncReady,
    synced: AtomicInteger,
    alreadySynced: AtomicInteger,
    failed: AtomicInteger,
    failedDetails: ConcurrentLinkedQueue<String>,
    historyRunId: Long?,
    activeProgress: ConcurrentHashMap<String, Float>,
    commitFailure: Boolean,
    deferredRetry: ConcurrentLinkedQueue<ParsedSyncReady>,
    publishBatchProgress: () -> Unit,
    onWaitingNetwork: () -> Unit,
    onNetworkRestored: () -> Unit
): Result<Unit> {
    try {
        // runCatching also catches cancellation, which is why it is checked and rethrown below.
        val result = runCatching {
            uploadLogWithRetries(
                ready, synced, alreadySynced, failed, failedDetails, historyRunId, activeProgress,
                commitFailure, deferredRetry, publishBatchProgress, onWaitingNetwork, onNetworkRestored
            )
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            if (error is CancellationException) {
                throw error
            }
            Timber.tag("FlightLogSync").e(error, "Unexpected upload error logId=%s", ready.item.id)
            // With no message the class name is used, e.g. "IllegalStateException", so failure
            // details and the auth check get a non-null string.
            val message = error.message ?: error.javaClass.simpleName
            if (!commitFailure && !isAuthSyncFailureMessage(message)) {
                // Non-auth failures are retried later unless this pass commits failures.
                deferredRetry.add(ready)
            } else {
                recordSyncFailure(ready.item.id, ready.item.filePath, message)
                recordSyncHistoryItem(
                    historyRunId, ready.item.id, ready.item.filePath, SyncRunItemOutcome.FAILED, message
                )
                failed.incrementAndGet()
                failedDetails.add(formatSyncFailureDetail(ready.item.filePath, message))
            }
        }
        // The original failed Result is returned even when the log was only deferred for retry.
        return result
    } finally {
        // Removed before publishing so the published progress no longer lists this log.
        activeProgress.remove(ready.item.id)
        publishBatchProgress()
    }
}
