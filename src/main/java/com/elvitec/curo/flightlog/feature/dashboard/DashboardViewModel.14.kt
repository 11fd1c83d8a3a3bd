package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.config.S3UploadConfigStatus
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlin.math.roundToInt

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val observeFlightLogs: ObserveFlightLogsUseCase,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val dashboardSyncBridge: DashboardSyncBridge,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val remoteConfig: FirebaseRemoteConfigProvider,
    internal val batchSync: FlightLogBatchSyncCoordinator,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    private var mapPreloadJob: Job? = null

    /** IDs of recent logs currently being synced. */
    internal val syncingRecentLogIdsState = MutableStateFlow<Set<String>>(emptySet())

    private val filesystemStatsState: MutableStateFlow<DjiFlightRecordStats>

    /** Upload progress fraction per log ID while a batch sync runs. */
    private val uploadProgressByLogIdState = MutableStateFlow<Map<String, Float>>(emptyMap())

    /** Count of logs found already on the server; reset at the start of each sync run. */
    private val alreadyOnServerInRun = AtomicInteger(0)

    /** True after a sync was skipped because the S3 upload keys are missing. */
    private val suppressAutoSyncForMissingS3Config = AtomicBoolean(false)

    private companion object

    /**
     * Syncs all settled pending flight logs: checks connectivity, sign-in and the S3 upload
     * configuration, then parses and uploads the logs chunk by chunk, retries the logs that
     * failed the first pass once, and repeats while new settled logs turn up.
     */
    private suspend fun runSyncAllFlightLogs(userInitiated: Boolean) {
        if (!isValidatedInternetConnected(appContext)) {
            if (userInitiated) showSyncOfflineUnavailableNotification()
            Timber.tag("FlightLogSync").w("Sync skipped: offline")
            return
        }
        if (!ensureValidAuthSessionUseCase()) {
            Timber.tag("FlightLogSync").w("Sync skipped: OAuth session invalid or refresh failed")
            if (userInitiated) showSyncAuthRequiredNotification()
            return
        }
        when (val cloud = remoteConfig.ensureS3UploadConfigured()) {
            S3UploadConfigStatus.Ready -> {
                // Ready clears the suppression flag, so automatic syncs run again once the keys
                // are present.
                suppressAutoSyncForMissingS3Config.set(false)
            }
            is S3UploadConfigStatus.Unavailable -> {
                val msg = cloud.userMessage(appContext)
                Timber.tag("FlightLogSync").w("Sync skipped: %s", msg)
                // Only missing keys set the suppression flag. Other reasons leave it unchanged,
                // and the notification is shown whether or not the user started the sync.
                if (cloud.reason == S3UploadConfigStatus.Unavailable.Reason.KeysMissing) {
                    suppressAutoSyncForMissingS3Config.set(true)
                }
                showSyncCloudConfigNotification(msg)
                return
            }
        }
        // The map preload is cancelled before any sync work starts.
        mapPreloadJob?.cancel()

        var runId: Long? = null
        try {
            importFlightLogsForSyncPass()

            val readySettledAtProcessStart = mutableSetOf<String>()
            val toSync = snapshotSettledPendingLogs(userInitiated, readySettledAtProcessStart)

            // Only a user-started run gives feedback when nothing is pending. An automatic run
            // returns quietly.
            if (toSync.isEmpty()) {
                if (userInitiated) {
                    val pendingUpload = buildDashboardCounts(
                        observeFlightLogs().first(),
                        filesystemStatsState.value,
                    ).pendingUpload
                    if (shouldAnnounceAllLogsSynced(pendingUpload)) {
                        showAllLogsAlreadySyncedNotification()
                    } else {
                        Timber.tag("FlightLogSync").i(
                            "Sync all found no settled pending logs; not-synced remains %d",
                            pendingUpload,
                        )
                    }
                }
                return
            }

            // The syncing flag is set before startSyncHistoryRun, so a failure there is still
            // cleaned up by the finally block.
            batchSync.setBatchSyncingValue(true)
            syncingRecentLogIdsState.value = emptySet()
            // This counter is reset for each run and is separate from the local
            // alreadySyncedInRun.
            alreadyOnServerInRun.set(0)
            val syncTrigger = if (userInitiated) SyncRunTrigger.USER else SyncRunTrigger.AUTO
            runId = startSyncHistoryRun(syncTrigger)
            var pending: List<FlightLogItem> = toSync
            val attemptedInRun = AtomicInteger(0)
            val syncedInRun = AtomicInteger(0)
            val alreadySyncedInRun = AtomicInteger(0)
            val failedInRun = AtomicInteger(0)
            val skippedNoGpsInRun = AtomicInteger(0)
            /** Upload progress fraction per log ID while its upload runs. */
            val parseProgressById = ConcurrentHashMap<String, Float>()
            /** One detail line per failed log, logged when the run ends. */
            val failureErrors = ConcurrentLinkedQueue<String>()
            /** True while an upload waits for the network; shown in the batch progress. */
            val waitingForNetwork = AtomicBoolean(false)
            uploadProgressByLogIdState.value = emptyMap()

            // Publishes the overall progress to the batch UI, the per-log map and the foreground service.
            val publishProgress: () -> Unit = {
                val total = attemptedInRun.get()
                val finished = syncedInRun.get() + failedInRun.get() + skippedNoGpsInRun.get()
                val inFlight = parseProgressById.values.sum()
                val fraction = (if (total > 0) (finished + inFlight) / total else 0f).coerceIn(0f, 1f)
                val completed = when {
                    // No logs attempted yet, so the fraction stays 0 and there is no division by
                    // zero.
                    total <= 0 -> 0
                    // Snaps to the exact total once everything has finished, so rounding cannot
                    // leave the bar one short.
                    fraction >= 1f || finished >= total -> total
                    else -> maxOf(finished, (total * fraction).roundToInt()).coerceIn(0, total)
                }
                batchSync.setBatchProgressValue(
                    BatchSyncProgressUi(
                        completed,
                        total,
                        failedInRun.get(),
                        skippedNoGpsInRun.get(),
                        alreadySyncedInRun.get(),
                        fraction,
                        waitingForNetwork.get(),
                    ),
                )
                uploadProgressByLogIdState.value = parseProgressById.toMap()
                SyncAllForegroundService.updateProgress(appContext, completed, total, fraction)
            }

            var foregroundStarted = false
            var aborted = false
            var retriedCount = 0
            while (pending.isNotEmpty() && !aborted) {
                Timber.tag("FlightLogSync").i(
                    "Batch start pending=%d parallel=%d heapMaxMb=%d userInitiated=%s",
                    pending.size,
                    DeviceSyncLimits.maxParallelParses(),
                    Runtime.getRuntime().maxMemory() / (1024 * 1024),
                    userInitiated,
                )
                // Every ID attempted in this run goes into the set before its pass, so the next
                // snapshot receives all IDs already tried.
                readySettledAtProcessStart.addAll(pending.map { it.id })
                // The total grows on every pass, so when newly settled logs join the run, the
                // fraction can drop.
                attemptedInRun.addAndGet(pending.size)
                // The foreground service starts once per run, sized to the first pass; later
                // passes only update its progress.
                if (!foregroundStarted) {
                    SyncAllForegroundService.start(appContext, attemptedInRun.get())
                    foregroundStarted = true
                }
                publishProgress()

                // Parsed logs whose upload failed in this pass and get one more try.
                val retryQueue = ConcurrentLinkedQueue<ParsedSyncReady>()
                for (chunk in pending.chunked(DeviceSyncLimits.maxParallelParses())) {
                    // Auth is checked again before each chunk. Aborting skips the retry and any
                    // further passes, and stops the service instead of completing it.
                    if (!ensureValidAuthSessionUseCase()) {
                        Timber.tag("FlightLogSync").w("Sync batch aborted: OAuth session invalid")
                        aborted = true
                        break
                    }
                    // Switches the foreground notification to its waiting state before the network
                    // wait.
                    if (!isValidatedInternetConnected(appContext)) {
                        SyncAllForegroundService.waitingNetwork(
                            appContext,
                            syncedInRun.get(),
                            attemptedInRun.get(),
                        )
                    }
                    awaitNetworkForBatch(waitingForNetwork, publishProgress, syncedInRun, attemptedInRun)
                    // The parses in a chunk run concurrently, and the next chunk waits for all of
                    // them. If one parse throws, its siblings are cancelled and the exception
                    // reaches the finally block.
                    val parseResults = coroutineScope {
                        chunk.map { item ->
                            async { item to parseCacheRepository.ensureParsed(item) }
                        }.awaitAll()
                    }
                    val readyToUpload = ArrayList<ParsedSyncReady>()
                    parseResults.forEach { (item, outcome) ->
                        when (outcome) {
                            is FlightLogEnsureParsedOutcome.Ready -> readyToUpload.add(
                                ParsedSyncReady(
                                    toRecentUiItem(item, parseCacheRepository.startEpochMsByLogId.value[item.id]),
                                    outcome.cache,
                                ),
                            )
                            is FlightLogEnsureParsedOutcome.SkippedNoGps -> {
                                Timber.tag("SyncAll").i("Skipped no GPS logId=%s", item.id)
                                skippedNoGpsInRun.incrementAndGet()
                                recordSyncHistoryItem(
                                    runId,
                                    item.id,
                                    item.filePath,
                                    SyncRunItemOutcome.SKIPPED_NO_GPS,
                                )
                                publishProgress()
                            }
                            is FlightLogEnsureParsedOutcome.NotAvailable -> {
                                val message = parseFailureMessage(outcome.reason)
                                Timber.tag("SyncAll").w(
                                    "Parse failed logId=%s reason=%s",
                                    item.id,
                                    outcome.reason,
                                )
                                recordSyncFailure(item.id, item.filePath, message)
                                recordSyncHistoryItem(
                                    runId,
                                    item.id,
                                    item.filePath,
                                    SyncRunItemOutcome.FAILED,
                                    message,
                                )
                                failedInRun.incrementAndGet()
                                failureErrors.add(formatSyncFailureDetail(item.filePath, message))
                                publishProgress()
                            }
                        }
                    }
                    // Only logs that parsed successfully are uploaded. false marks the first pass,
                    // whose failures go into retryQueue.
                    if (readyToUpload.isNotEmpty()) {
                        uploadReadyLogs(
                            readyToUpload,
                            false,
                            retryQueue,
                            syncedInRun,
                            alreadySyncedInRun,
                            failedInRun,
                            failureErrors,
                            runId,
                            parseProgressById,
                            publishProgress,
                            {
                                // Shows the network wait in both the batch progress and the
                                // foreground notification.
                                waitingForNetwork.set(true)
                                publishProgress()
                                SyncAllForegroundService.waitingNetwork(
                                    appContext,
                                    syncedInRun.get(),
                                    attemptedInRun.get(),
                                )
                            },
                            {
                                // Clears the waiting state once the upload can continue.
                                waitingForNetwork.set(false)
                                publishProgress()
                            },
                        )
                    }
                }

                // The retry list is fixed here, so logs that fail again during the retry are not
                // tried a third time in this pass.
                val retryCandidates = retryQueue.toList()
                // Overwritten on every pass, so the final log line reports only the last pass's
                // retries.
                retriedCount = retryCandidates.size
                if (!aborted && retryCandidates.isNotEmpty()) {
                    Timber.tag("FlightLogSync").i(
                        "Retrying %d log(s) that failed the first pass before showing errors",
                        retryCandidates.size,
                    )
                    for (chunk in retryCandidates.chunked(DeviceSyncLimits.maxParallelParses())) {
                        if (!ensureValidAuthSessionUseCase()) {
                            aborted = true
                            break
                        }
                        awaitNetworkForBatch(waitingForNetwork, publishProgress, syncedInRun, attemptedInRun)
                        // true marks the retry pass. Failures here are final for this pass.
                        uploadReadyLogs(
                            chunk,
                            true,
                            retryQueue,
                            syncedInRun,
                            alreadySyncedInRun,
                            failedInRun,
                            failureErrors,
                            runId,
                            parseProgressById,
                            publishProgress,
                            {
                                waitingForNetwork.set(true)
                                publishProgress()
                                SyncAllForegroundService.waitingNetwork(
                                    appContext,
                                    syncedInRun.get(),
                                    attemptedInRun.get(),
                                )
                            },
                            {
                                waitingForNetwork.set(false)
                                publishProgress()
                            },
                        )
                    }
                }
                // The auth loss is not caught by the chunk loop itself, so the break is needed
                // here to skip re-importing and stop the outer loop.
                if (aborted) break

                // Pick up logs that were imported or settled while this pass ran.
                importFlightLogsForSyncPass()
                // The loop repeats while this snapshot returns logs that settled or were imported
                // during the pass.
                pending = snapshotSettledPendingLogs(userInitiated, readySettledAtProcessStart)
                if (pending.isNotEmpty()) {
                    Timber.tag("FlightLogSync").i(
                        "Sync run continuing with %d newly settled/imported log(s) attempted=%d",
                        pending.size,
                        attemptedInRun.get(),
                    )
                }
            }

            // Only stops or completes the service if this run started it.
            if (foregroundStarted) {
                if (aborted) {
                    SyncAllForegroundService.stop(appContext)
                } else {
                    SyncAllForegroundService.complete(appContext)
                }
            }
            val syncedCount = syncedInRun.get()
            val alreadySyncedCount = alreadySyncedInRun.get()
            Timber.tag("FlightLogSync").i(
                "Batch done synced=%d alreadySynced=%d failed=%d retried=%d userInitiated=%s",
                syncedCount,
                alreadySyncedCount,
                failedInRun.get(),
                retriedCount,
                userInitiated,
            )
            // Logs already on the server do not count, so the bridge is notified only when new
            // uploads happened.
            if (syncedCount > 0) {
                dashboardSyncBridge.notifyFlightLogSyncCompleted(syncedCount)
            }
            if (failureErrors.isNotEmpty()) {
                Timber.tag("FlightLogSync").w(
                    "Batch failures:\n%s",
                    failureErrors.joinToString("\n"),
                )
            }

            // The normal path clears the batch state here, so the guard in finally is skipped.
            batchSync.setBatchSyncingValue(false)
            batchSync.setBatchProgressValue(null)
            uploadProgressByLogIdState.value = emptyMap()
            refreshFilesystemStats()
            noteSyncRunFinished(syncedCount, attemptedInRun.get(), alreadySyncedCount)
        } finally {
            // Runs on every exit, including the early return for an empty snapshot, where runId is
            // still null because startSyncHistoryRun has not been called yet.
            finishSyncHistoryRun(runId)
            // Only true when an exception or cancellation left the run before the normal cleanup
            // below, so the batch UI and per-log progress are not left showing a sync.
            if (batchSync.isBatchSyncingValue()) {
                batchSync.setBatchSyncingValue(false)
                batchSync.setBatchProgressValue(null)
                uploadProgressByLogIdState.value = emptyMap()
                refreshFilesystemStats()
            }
        }
    }
}
