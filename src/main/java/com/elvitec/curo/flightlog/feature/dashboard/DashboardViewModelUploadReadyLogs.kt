/*
 * Sends a chunk of parsed logs to concurrent uploads. Each log gets its own async on
 * Dispatchers.IO in the receiver scope, and all of them share the run's counters, progress map,
 * retry queue and callbacks. awaitAll suspends until every upload ends.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.uploadReadyLogsBatch(
    readyToUpload: List<ParsedSyncReady>,
    activeProgress: ConcurrentHashMap<String, Float>,
    publishBatchProgress: () -> Unit,
    model: DashboardViewModel,
    synced: AtomicInteger,
    alreadySynced: AtomicInteger,
    failed: AtomicInteger,
    failedDetails: ConcurrentLinkedQueue<String>,
    historyRunId: Long?,
    commitFailure: Boolean,
    deferredRetry: ConcurrentLinkedQueue<ParsedSyncReady>,
    onWaitingNetwork: () -> Unit,
    onNetworkRestored: () -> Unit,
): List<Result<Unit>> = readyToUpload.map { rl ->
    async(Dispatchers.IO) {
        // The asyncs are children of the receiver scope, so awaitAll rethrows the first failure
        // and the scope cancels the remaining uploads.
        model.uploadReadyLog(
            activeProgress = activeProgress,
            ready = rl,
            publishBatchProgress = publishBatchProgress,
            synced = synced,
            alreadySynced = alreadySynced,
            failed = failed,
            failedDetails = failedDetails,
            historyRunId = historyRunId,
            commitFailure = commitFailure,
            deferredRetry = deferredRetry,
            onWaitingNetwork = onWaitingNetwork,
            onNetworkRestored = onNetworkRestored,
        )
    }
}.awaitAll()
