/*
 * Builds the dashboard's single DashboardUiState from the flight log repository, the parse cache
 * and the shared batch-sync coordinator, and runs the dashboard's imports, parses, uploads, map
 * preloads and in-app notices. Source flows become per-topic StateFlows, then two five-flow
 * partial states, then one final combine; a collector inside the view model feeds each state back
 * into the recent-map preload. A batch sync takes the coordinator's mutex and runs in the
 * coordinator's scope through these steps: import, snapshot of settled logs, chunked parse,
 * parallel upload, one retry pass, then a summary. Single-log sync and detail loading reuse the
 * same parse, upload and detail-cache steps.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordSettle
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.flightlog.S3ContentLengthMismatch
import com.elvitec.curo.flightlog.domain.mission.FlightPathDisplayPoints
import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome.FailureReason
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.model.isEligibleForAutoSync
import com.elvitec.curo.flightlog.domain.model.isEligibleForSync
import com.elvitec.curo.flightlog.domain.model.isNotSyncedForStats
import com.elvitec.curo.flightlog.domain.model.isRejectedForStats
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.domain.usecase.LoadFlightLogDetailUseCase
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase
import com.elvitec.curo.flightlog.domain.usecase.PrefetchRecentFlightLogParsesUseCase
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordStatsUseCase
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogInput
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase
import com.elvitec.curo.flightlog.feature.flightlogdetail.FlightLogDetailUiMapper
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.observeNetworkConnected
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge
import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumMapBackgroundLoader
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumTrackPayloadCache
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.config.S3UploadConfigStatus
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import com.elvitec.curo.flightlog.infrastructure.mapbox.FlightLogSatelliteThumbnailCache
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * Takes the text after the last slash. When that text is blank, the full path is kept, so
 * "logs/a.txt" gives "a.txt" while "logs/" or an empty path come back unchanged.
 */
fun flightLogFileNameForUi(filePath: String): String =
    filePath.substringAfterLast('/').ifBlank { filePath }

/** Same string as [flightLogFileNameForUi]. */
fun flightLogDetailTitle(filePath: String): String = flightLogFileNameForUi(filePath)

/**
 * Prefixes the message with the file name, e.g. "/data/logs/a.txt" and "timeout" give "a.txt:
 * timeout". The same text goes into the row's failure detail, the history item's error text and
 * the batch failure list.
 */
fun formatSyncFailureDetail(
    filePath: String,
    message: String,
): String = "${flightLogFileNameForUi(filePath)}: $message"

/**
 * [filesystemTotalFiles] comes from scanning storage. When the DB tracks fewer rows than that,
 * the DB-only pending term is too low, so it is reconciled with total minus synced minus rejected.
 */
fun resolvePendingUploadCount(
    dbPending: Int,
    dbSynced: Int,
    dbRejected: Int,
    dbTrackedCount: Int,
    filesystemTotalFiles: Int?,
): Int {
    // Without a filesystem scan, the repository's own pending count is all there is to go on.
    if (filesystemTotalFiles == null) return dbPending
    // When the repository already tracks at least as many rows as there are files on disk, its
    // pending count covers every file.
    if (dbTrackedCount >= filesystemTotalFiles) return dbPending
    // Example: 2 pending, 5 synced, 1 rejected, 8 tracked rows and 12 files give max(2, 12 - 5 -
    // 1) = 6. The max keeps the result from dropping below the repository's own pending count when
    // the subtraction comes out smaller or negative.
    return max(dbPending, filesystemTotalFiles - dbSynced - dbRejected)
}

/** True when nothing is left to upload. */
fun shouldAnnounceAllLogsSynced(pendingUpload: Int): Boolean =
    pendingUpload <= 0

/**
 * Hilt supplies every dependency. Members marked internal rather than private can be reached by
 * the collector and helper objects in this module that receive the view model, such as the ones
 * built in init.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val observeFlightLogs: ObserveFlightLogsUseCase,
    private val flightLogRepository: FlightLogRepository,
    private val identityRepository: IdentityRepository,
    private val loginSessionRepository: LoginSessionRepository,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    internal val loadFlightLogDetailUseCase: LoadFlightLogDetailUseCase,
    private val ensureFlightLogParsedUseCase: EnsureFlightLogParsedUseCase,
    internal val prefetchRecentFlightLogParsesUseCase: PrefetchRecentFlightLogParsesUseCase,
    private val syncParsedFlightLogToBackendUseCase: SyncParsedFlightLogToBackendUseCase,
    private val dashboardSyncBridge: DashboardSyncBridge,
    private val notificationManager: InAppNotificationManager,
    private val djiStorageAccess: DjiFlightRecordStorageAccess,
    private val flightLogImportCoordinator: DjiFlightRecordImportCoordinator,
    internal val processDjiFlightLogImport: ProcessDjiFlightLogImportUseCase,
    internal val scanDjiFlightRecordStats: ScanDjiFlightRecordStatsUseCase,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val pilotUploadTokenProvider: PilotUploadTokenProvider,
    private val recordSyncHistory: RecordSyncHistoryUseCase,
    private val remoteConfig: FirebaseRemoteConfigProvider,
    internal val batchSync: FlightLogBatchSyncCoordinator,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    // IDs of logs being uploaded one at a time through syncRecentFlightLog. A batch run clears the
    // set when it starts, and the single sync removes its ID in its finally.
    internal val syncingRecentLogIdsState = MutableStateFlow<Set<String>>(emptySet())
    // The open detail screen, or null when it is closed. Every load coroutine writes to it only
    // while its logId still matches the log that coroutine loaded.
    internal val flightLogDetailState = MutableStateFlow<FlightLogDetailUi?>(null)
    // Finished details keyed by log ID, filled by the recent-map preload and by completed detail
    // loads. An entry with at least two path points lets openFlightLogDetail show it at once
    // without starting a load.
    internal val flightLogDetailCache = mutableMapOf<String, FlightLogDetailUi>()
    // Read once at construction and refreshed only by refreshStorageAccess.
    private val djiStorageAccessState = MutableStateFlow(djiStorageAccess.hasAllFilesAccess())
    // Latest scan of the flight record folders. It is null without all-files access or before the
    // first scan, and then the pending count falls back to repository rows alone.
    private val filesystemStatsState = MutableStateFlow<com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats?>(null)
    // True while importDjiFlightLogsNow runs; its finally resets it.
    private val isImportingMetadataState = MutableStateFlow(false)
    // Upload fraction from 0 to 1 per log ID. The presence of a key alone marks the row as
    // syncing, and a batch run overwrites the whole map from its own progress table each time it
    // publishes.
    private val uploadProgressByLogIdState = MutableStateFlow<Map<String, Float>>(emptyMap())
    // Set when any stats refresh ends, including one that found no access or threw.
    private val statsLastUpdatedEpochMsState = MutableStateFlow<Long?>(null)
    // True between beginStatsRefresh and finishStatsRefresh.
    private val isRefreshingStatsState = MutableStateFlow(false)
    internal val initialParseMutex = kotlinx.coroutines.sync.Mutex()
    // Serialises backfill jobs. A replacement job launched right after a cancel waits here until
    // the old one has left its loop.
    private val listSummaryBackfillMutex = kotlinx.coroutines.sync.Mutex()
    internal val notifiedSkippedNoGpsFiles = ConcurrentHashMap.newKeySet<String>()
    // Makes the offline warning from refreshStorageAccess appear at most once per view model.
    private val shownOfflineSyncWarning = AtomicBoolean(false)
    // Summary totals carried across batch runs that finish close together, so one notification can
    // report them all. syncRunSummaryResetJob sets them back to zero once no batch sync is
    // running.
    private val pendingSummarySynced = AtomicInteger(0)
    private val pendingSummaryAttempted = AtomicInteger(0)
    private val pendingSummaryAlreadySynced = AtomicInteger(0)
    // Number of already-synced logs in the current batch run. It is reset when a run starts and
    // shown in the already-on-server progress notice.
    private val alreadyOnServerInRun = AtomicInteger(0)
    // Set when the S3 upload config reports missing keys, and cleared when a later run finds the
    // config ready. While it is set, maybeAutoSyncAfterImport stops early, so only a direct
    // syncAllFlightLogs call can clear it again.
    private val suppressAutoSyncForMissingS3Config = AtomicBoolean(false)
    private val recentLogsState: StateFlow<List<RecentFlightLogUiItem>>
    private val dashboardCountsState: StateFlow<DashboardCounts>
    private val parsedFlightLogIdsState: StateFlow<Set<String>>
    private val syncingRecentLogIdsForUiState: StateFlow<Set<String>>
    private val lastSyncInfoForUiState: StateFlow<LastFlightLogSyncInfo?>
    private val dashboardCoreState: Flow<Pair<DashboardUiStatePartialA, DashboardUiStatePartialB>>
    val state: StateFlow<DashboardUiState>

    // The last launched auto-sync trigger; each new schedule cancels it first.
    private var autoSyncTriggerJob: Job? = null
    // The running recent-map preload. It is cancelled when a detail opens, when a batch sync
    // starts and when a new target signature replaces it.
    private var mapPreloadJob: Job? = null
    // The running detail load. It is cancelled when another detail opens or when the detail
    // closes.
    private var flightLogDetailLoadJob: Job? = null
    // Signature of the last preload target set, one "id:startMs" entry per log. It is compared so
    // that identical preloads are not restarted.
    private var mapPreloadSignature: List<String>? = null
    // The pending list-summary backfill; each call that finds targets replaces it.
    private var listSummaryBackfillJob: Job? = null
    // Pending reset of the accumulated summary totals, replaced every time a batch run finishes.
    private var syncRunSummaryResetJob: Job? = null

    init {
        // Notify once per file that was skipped because it has no GPS points.
        viewModelScope.launch {
            // Each skipped file produces at most one in-app notice for the lifetime of this view
            // model, however often it is reported again, and none while a sync runs.
            parseCacheRepository.skippedNoGpsFileNames.collect(NotifiedSkippedNoGpsCollector(this@DashboardViewModel))
        }

        viewModelScope.launch {
            combine(
                observeFlightLogs(),
                parseCacheRepository.isPrefetching
            ) { logs, _ ->
                val recentLogIds = logs.take(3).map { it.id }
                recentLogIds to logs
            }.collect { }
        }

        // Every change of the log list or of the batch-sync flag prefetches parses, backfills list
        // summaries and may schedule an auto-sync.
        viewModelScope.launch {
            combine(observeFlightLogs(), batchSync.isBatchSyncing, LogsWithFlagPairer()::invoke)
                .collect(InitialParseCollector(this@DashboardViewModel))
        }

        // The comparator returns true to drop an emission. Items are paired with the batch flag so
        // that a change of the flag can be seen even when the list itself is equal.
        recentLogsState = combine(
            observeFlightLogs(),
            parseCacheRepository.startEpochMsByLogId,
            batchSync.isBatchSyncing
        ) { allLogs, startEpochMap, isBatchSyncing ->
            buildRecentUiItems(allLogs, startEpochMap) to isBatchSyncing
        }.distinctUntilChanged { old, new ->
            val (oldItems, wasSyncing) = old
            val (newItems, isSyncing) = new
            // Always emit once a batch sync has finished.
            if (wasSyncing && !isSyncing) {
                // Returning false marks the pair as changed, so the list passes on even when it
                // equals the previous one.
                return@distinctUntilChanged false
            }
            // Otherwise an emission is dropped only when both the list and the flag are unchanged.
            oldItems == newItems && wasSyncing == isSyncing
        }.map { it.first }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        // Counts are built from every log plus the latest filesystem scan. The initial value is
        // all zeros until the first log list arrives.
        dashboardCountsState = combine(
            observeFlightLogs(),
            filesystemStatsState,
            batchSync.isBatchSyncing
        ) { allLogs, filesystemStats, isBatchSyncing ->
            buildDashboardCounts(allLogs, filesystemStats) to isBatchSyncing
        }.distinctUntilChanged { old, new ->
            val (oldCounts, wasSyncing) = old
            val (newCounts, isSyncing) = new
            when {
                // Always emit once a batch sync has finished.
                wasSyncing && !isSyncing -> false
                // While a sync keeps running, only a change in the counts passes through.
                isSyncing && wasSyncing -> oldCounts == newCounts
                else -> oldCounts == newCounts && wasSyncing == isSyncing
            }
        }.map { it.first }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardCounts(0, 0, 0, 0))

        // IDs of every log present in the parse cache map. The recent-map preload only targets
        // recent logs that are in this set.
        parsedFlightLogIdsState = parseCacheRepository.parseCache.map { cache -> cache.keys }
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

        // A log counts as syncing when a single sync runs for it or when it has an upload progress
        // entry, which also covers batch uploads.
        syncingRecentLogIdsForUiState = combine(
            syncingRecentLogIdsState,
            uploadProgressByLogIdState
        ) { syncingIds, uploadProgressByLogId ->
            syncingIds + uploadProgressByLogId.keys
        }.distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

        lastSyncInfoForUiState = combine(
            dashboardSyncBridge.lastFlightLogSync,
            batchSync.isBatchSyncing
        ) { lastSync, isBatchSyncing ->
            lastSync to isBatchSyncing
        }.distinctUntilChanged { old, new ->
            // Hold the last sync info steady while a batch sync is running.
            freezeUiUpdatesWhileBatchSyncing(old, new) { _, _ -> true }
        }.map { it.first }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

        // The typed combine overloads of kotlinx.coroutines take at most five flows, so the ten
        // inputs are split into two partial states and then paired.
        dashboardCoreState = combine(
            combine(
                recentLogsState,
                dashboardCountsState,
                syncingRecentLogIdsForUiState,
                parsedFlightLogIdsState,
                parseCacheRepository.isPrefetching
            ) { uiItems, counts, syncing, parsedIds, isPrefetching ->
                DashboardUiStatePartialA(
                    recent = uiItems,
                    counts = counts,
                    syncingIds = syncing,
                    parsedIds = parsedIds,
                    isPrefetching = isPrefetching
                )
            },
            combine(
                flightLogDetailState,
                lastSyncInfoForUiState,
                batchSync.isBatchSyncing,
                djiStorageAccessState,
                isImportingMetadataState
            ) { detail, lastSync, isBatch, hasStorage, isImporting ->
                DashboardUiStatePartialB(
                    flightLogDetail = detail,
                    lastSyncInfo = lastSync,
                    batchSyncing = isBatch,
                    hasDjiStorageAccess = hasStorage,
                    isImportingMetadata = isImporting
                )
            }
        ) { a, b -> a to b }

        // Each field is copied from whichever partial owns it.
        state = combine(
            dashboardCoreState,
            batchSync.batchProgress,
            uploadProgressByLogIdState,
            statsLastUpdatedEpochMsState,
            isRefreshingStatsState,
            ::combineDashboardUiState
        ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardUiState())

        // This collector counts as a subscriber for every WhileSubscribed(5000) stateIn chain, so
        // the upstream flows keep running for the whole life of viewModelScope even when no screen
        // is observing. Each state also drives the recent-map preload.
        viewModelScope.launch {
            state.collect(RecentFlightMapPreloadCollector(this@DashboardViewModel))
        }

    }

    // Preloads the maps of up to three parsed recent logs; skips the work when the same
    // set is already loading or every path is already cached.
    internal fun scheduleRecentFlightMapPreload(dashboard: DashboardUiState) {
        // Nothing new starts while a batch sync runs, flight files are being read or a detail is
        // open. A running preload is cancelled for an open detail or a batch sync, but left to
        // finish while only files are being read.
        if (dashboard.isBatchSyncing || dashboard.isReadingFlightFiles || dashboard.flightLogDetail != null) {
            if (dashboard.flightLogDetail != null || dashboard.isBatchSyncing) {
                mapPreloadJob?.cancel()
            }
            return
        }

        // Up to three parsed logs in recent-list order, which is newest detection first.
        val targets = dashboard.recentLogs
            .filter { it.id in dashboard.parsedFlightLogIds }
            .take(3)
        if (targets.isEmpty()) return

        // Example: a log "id7" without a known start gives "id7:-1". Once its start time arrives,
        // the signature changes and the preload runs again.
        val signature = targets.map { "${it.id}:${it.startAtEpochMs ?: -1L}" }
        // A target counts as cached when its detail entry has at least two display points, the
        // same minimum that a drawable track needs below.
        val fullyCached = targets.all { recent ->
            val detail = flightLogDetailCache[recent.id]
            (detail?.displayPathPoints?.size ?: 0) >= 2
        }
        // The same set is skipped while its job still runs or when every track is already cached.
        // A finished job that cached nothing for some log is started again on the next state.
        if (signature == mapPreloadSignature && (mapPreloadJob?.isActive == true || fullyCached)) return
        mapPreloadSignature = signature
        mapPreloadJob?.cancel()

        // Cancellation is rethrown so that the cancel calls in this class stop the job; any other
        // error is only logged.
        mapPreloadJob = viewModelScope.launch {
            try {
                prefetchRecentFlightMaps(targets)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.tag("CesiumMapPreload").w(e, "Recent map preload failed")
            }
        }
    }

    // Only the first map is preloaded into the web view.
    private suspend fun prefetchRecentFlightMaps(recents: List<RecentFlightLogUiItem>) {
        // Logs are handled one after another. A failure for one log is logged and does not stop
        // the rest.
        recents.forEachIndexed { index, recent ->
            try {
                prefetchRecentFlightMap(recent, preloadIntoWebView = index == 0)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.tag("CesiumMapPreload").w(e, "Map preload failed logId=%s", recent.id)
            }
        }
    }

    private suspend fun prefetchRecentFlightMap(
        recent: RecentFlightLogUiItem,
        preloadIntoWebView: Boolean,
    ) {
        // Resolves the repository row used for parsing from the fields of the list item.
        val flightLog = parseCacheRepository.resolveFlightLogForParse(
            id = recent.id,
            filePath = recent.filePath,
            detectedAtEpochMs = recent.detectedAtEpochMs,
            status = recent.status,
        )
        // Fall back to the start time parsed from the cached frames JSON.
        val startAtEpochMs = recent.startAtEpochMs
            ?: parseCacheRepository.startEpochMsByLogId.value[recent.id]
            ?: run {
                // This return leaves prefetchRecentFlightMap itself, not just run. A log missing
                // from the parse cache, or whose frames JSON yields no start time, is therefore
                // skipped silently.
                val parsed = parseCacheRepository.parseCache.value[recent.id] ?: return
                FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(
                    parseCacheRepository.loadFramesJson(parsed),
                ) ?: return
            }
        // The detail is read on the IO dispatcher without terrain data.
        val snapshot = withContext(Dispatchers.IO) {
            loadFlightLogDetailUseCase.loadWithoutTerrain(
                log = flightLog,
                startEpochMs = startAtEpochMs,
            )
        }
        // Fewer than two points cannot form a track. Nothing is cached in that case, so this log
        // keeps the target set from counting as fully cached.
        if (snapshot.pathPoints.size < 2) {
            return
        }
        val preparedPathPoints = buildDisplayPathPoints(snapshot.pathPoints)
        // The display path gets its own check; with fewer than two points the log is left uncached
        // in the same way.
        if (preparedPathPoints.size < 2) {
            return
        }
        CesiumTrackPayloadCache.buildOrGet(recent.id, preparedPathPoints)
        // Only the first target, the newest one, is pushed into the background web view. The
        // others only get a payload cache entry and a detail cache entry.
        if (preloadIntoWebView) {
            CesiumMapBackgroundLoader.scheduleTrackPreload(
                recent.id,
                snapshot.pathPoints,
                preparedPathPoints,
            )
        }
        // This entry makes the log count as cached for the signature check, and it lets
        // openFlightLogDetail open the log at once.
        flightLogDetailCache[recent.id] = FlightLogDetailUiMapper.toUi(
            recent.id,
            flightLogDetailTitle(recent.filePath),
            snapshot,
            preparedPathPoints,
        )
    }

    // Runs on viewModelScope. Without all-files access the stats are cleared; with access they are
    // rescanned on IO. The finally stamps the update time and clears the refreshing flag on every
    // exit, including the early return and a failed scan.
    private fun refreshFilesystemStats() {
        viewModelScope.launch {
            beginStatsRefresh()
            try {
                val hasAccess = djiStorageAccess.hasAllFilesAccess()
                if (!hasAccess) {
                    filesystemStatsState.value = null
                    return@launch
                }
                val freshStats = withContext(Dispatchers.IO) {
                    loadFilesystemStats()
                }
                filesystemStatsState.value = freshStats
            } finally {
                finishStatsRefresh()
            }
        }
    }

    /** Scans the DJI flight record folders; null without all-files access. */
    private suspend fun loadFilesystemStats(): DjiFlightRecordStats? = scanDjiFlightRecordStats()

    // Marks a refresh as running; callers pair it with finishStatsRefresh in a finally.
    private fun beginStatsRefresh() {
        isRefreshingStatsState.value = true
    }

    private fun finishStatsRefresh() {
        statsLastUpdatedEpochMsState.value = System.currentTimeMillis()
        isRefreshingStatsState.value = false
    }

    // A date encoded in the record's path wins. Only paths without one fall back to the detection
    // time in the given zone.
    private fun FlightLogItem.flightLocalDate(zoneId: ZoneId): LocalDate {
        return DjiPilot2FlightRecordPaths.flightLocalDateFromPath(filePath)
            ?: detectedAt.atZone(zoneId).toLocalDate()
    }

    // The order of steps: the access flag is published first and the offline warning may show
    // once. Only with access is the coordinator told, the stats rescanned and an import started.
    fun refreshStorageAccess() {
        val granted = djiStorageAccess.hasAllFilesAccess()
        djiStorageAccessState.value = granted
        val hasNetwork = appContext.isValidatedInternetConnected()
        if (!hasNetwork && shownOfflineSyncWarning.compareAndSet(false, true)) {
            showSyncOfflineUnavailableNotification()
        }
        if (granted) {
            flightLogImportCoordinator.onStorageAccessGranted()
            refreshFilesystemStats()
            importDjiFlightLogsNow()
        }
    }

    // Sets the importing and refreshing flags for the whole job, which runs on viewModelScope.
    fun importDjiFlightLogsNow() {
        viewModelScope.launch {
            isImportingMetadataState.value = true
            beginStatsRefresh()
            try {
                runCatching {
                    // Runs the import on IO through ImportDjiFlightLogsCount; the returned count
                    // is only logged.
                    val count = withContext(Dispatchers.IO, ImportDjiFlightLogsCount(this@DashboardViewModel))
                    Timber.tag("DjiFlightImport").i("Direct import count=%d", count)
                    // Access is read again after the import. Without it the stats are cleared
                    // rather than rescanned.
                    if (!djiStorageAccess.hasAllFilesAccess()) {
                        filesystemStatsState.value = null
                    } else {
                        filesystemStatsState.value = withContext(Dispatchers.IO) {
                            loadFilesystemStats()
                        }
                    }
                    // The auto-sync is scheduled only after the import and rescan succeed. A
                    // failure is logged and skips the schedule.
                    scheduleAutoSyncAfterRead(immediate = true)
                }.onFailure { error ->
                    Timber.tag("DjiFlightImport").w(error, "Direct import failed")
                }
            } finally {
                // Both flags are reset on every exit, whether the import succeeded or not.
                isImportingMetadataState.value = false
                finishStatsRefresh()
            }
        }
    }

    // Replaces any pending auto-sync trigger with a new one.
    internal fun scheduleAutoSyncAfterRead(immediate: Boolean = false) {
        // Only the latest trigger survives: the previous job is cancelled before the package-level
        // scheduleAutoSyncAfterRead runs with this view model and the immediate flag.
        autoSyncTriggerJob?.cancel()
        autoSyncTriggerJob = viewModelScope.launch {
            scheduleAutoSyncAfterRead(this@DashboardViewModel, immediate)
        }
    }

    internal suspend fun maybeAutoSyncAfterImport() {
        // The guards run in a fixed order: auth session, network, cloud config suppression, then
        // pending logs. Each one returns quietly with only a log line.
        if (!ensureValidAuthSessionUseCase()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: OAuth session invalid or refresh failed")
            return
        }
        if (!appContext.isValidatedInternetConnected()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: offline")
            return
        }
        if (suppressAutoSyncForMissingS3Config.get()) {
            Timber.tag("FlightLogSync").w("Auto-sync skipped: cloud storage config missing")
            return
        }
        // Only logs whose status allows auto-sync count here; the repository is read on IO.
        val pending = withContext(Dispatchers.IO) {
            flightLogRepository.listLogs().filter { it.status.isEligibleForAutoSync() }
        }
        // With no queued or uploading log there is no run.
        if (pending.isEmpty()) {
            Timber.tag("DjiFlightImport").d("Auto-sync skipped: no queued or uploading logs")
            return
        }
        // The counts of queued and uploading logs are only written to the log.
        Timber.tag("EllipsoidHae").i(
            "auto-sync trigger queued=%d uploading=%d",
            pending.count { it.status == FlightLogStatus.QUEUED },
            pending.count { it.status == FlightLogStatus.UPLOADING }
        )
        Timber.tag("DjiFlightImport")
            .i("Auto-sync pending flight logs after read/import")
        // Started with userInitiated false, so offline or auth problems found by the run produce
        // log lines but no notices. A missing cloud config still shows its notice.
        syncAllFlightLogs()
    }

    fun openDjiStorageAccessSettings() {
        djiStorageAccess.launchManageStorageSettings()
    }

    // Builds the list item. A missing drone name or serial becomes an empty string, and the
    // thumbnail path is checked on disk.
    private fun FlightLogItem.toRecentUiItem(startAtEpochMs: Long?): RecentFlightLogUiItem {
        return RecentFlightLogUiItem(
            id = id,
            filePath = filePath,
            detectedAtEpochMs = this.detectedAt.toEpochMilli(),
            startAtEpochMs = startAtEpochMs,
            thumbnailPath = resolveThumbnailPath(id, parseThumbnailPath),
            status = status,
            syncErrorMessage = syncErrorMessage,
            assignedPilotId = pilotId,
            assignedPilotName = pilotName,
            durationSeconds = parseDurationSeconds,
            droneName = parseDroneName.orEmpty(),
            droneSerial = parseDroneSerial.orEmpty()
        )
    }

    private fun resolveThumbnailPath(logId: String, dbPath: String?): String? {
        // A stored thumbnail path counts only while its file still exists.
        if (dbPath != null && java.io.File(dbPath).exists()) return dbPath
        // Falls back to the satellite thumbnail file under the parse cache directory, and to null
        // when neither file exists. Both checks touch the file system for each log every time the
        // list is rebuilt.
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
        // Newest detection comes first. The start time comes from the parse cache map and stays
        // null for logs that are not parsed yet.
        return dashboardLogsForUi(allLogs)
            .sortedByDescending { it.detectedAt }
            .map { log ->
                log.toRecentUiItem(
                    startAtEpochMs = startEpochByLogId[log.id]
                )
            }
    }

    /** Counts today's, unsynced, rejected and uploaded flights for the dashboard. */
    private fun buildDashboardCounts(allLogs: List<FlightLogItem>, filesystemStats: DjiFlightRecordStats?): DashboardCounts {
        val visible = dashboardLogsForUi(allLogs)
        // Today is the device's current local date in the system default zone, the same zone used
        // to date each row.
        val today = LocalDate.now()
        val zone = ZoneId.systemDefault()
        // Counted from rows; the scan's flightsToday can raise this value but never lower it.
        val todayFromRows = visible.count { it.flightLocalDate(zone) == today }
        val unsyncedRows = visible.count { it.status.isNotSyncedForStats() }
        val rejectedRows = visible.count { it.status.isRejectedForStats() }
        val syncedRows = visible.count { it.status == FlightLogStatus.UPLOADED }
        // The second argument is the pending count that is later read back as pendingUpload. Every
        // row counts as tracked. Example: 3 unsynced, 10 uploaded, 1 rejected, 14 rows and a scan
        // of 20 files give max(3, 20 - 10 - 1) = 9.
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

    // The newest sync-eligible logs, capped at the device's parallel parse limit.
    internal fun logsToPrefetchParse(allLogs: List<FlightLogItem>): List<FlightLogItem> =
        dashboardLogsForUi(allLogs)
            .filter { it.status.isEligibleForSync() }
            .sortedByDescending { it.detectedAt }
            .take(DeviceSyncLimits.maxParallelParses())

    // A parsed log still lacks its list summary (duration, or both drone name and serial).
    private fun needsFlightListSummaryBackfill(log: FlightLogItem): Boolean =
        !log.parsedFramesJsonPath.isNullOrBlank() &&
            (log.parseDurationSeconds == null ||
                (log.parseDroneName == null && log.parseDroneSerial == null))

    internal fun scheduleDeferredListSummaryBackfill(allLogs: List<FlightLogItem>) {
        // Up to five of the newest parsed logs that still lack their list summary.
        val targets = dashboardLogsForUi(allLogs)
            .filter { needsFlightListSummaryBackfill(it) }
            .sortedByDescending { it.detectedAt }
            .take(5)
        // An empty target list leaves any running backfill alone instead of cancelling it.
        if (targets.isEmpty()) {
            return
        }
        // Each call cancels the previous job. Because of the 750 ms wait, rapid list changes keep
        // restarting the job, so only the last one reaches the parses.
        listSummaryBackfillJob?.cancel()
        listSummaryBackfillJob = viewModelScope.launch(Dispatchers.IO) {
            delay(750L)
            listSummaryBackfillMutex.withLock {
                for (log in targets) {
                    // Re-read the row; it may have been backfilled since the snapshot was taken.
                    val current = flightLogRepository.getFlightLogById(log.id) ?: log
                    if (!needsFlightListSummaryBackfill(current)) {
                        continue
                    }
                    // runCatching also catches CancellationException, so it is rethrown by hand to
                    // let a cancel stop the loop. Other failures are logged and the loop moves on
                    // to the next log.
                    runCatching { ensureFlightLogParsedUseCase(log) }
                        .onFailure { error ->
                            if (error is CancellationException) {
                                throw error
                            }
                            Timber.tag("FlightParse")
                                .w(error, "Deferred list-summary backfill failed. id=%s", log.id)
                        }
                    // A 120 ms gap separates one parse from the next.
                    delay(120L)
                }
            }
        }
    }

    // Resolves the repository row, ensures it is parsed and returns the cache only for a Ready
    // outcome. Both a skip for missing GPS and an unavailable parse give null.
    private suspend fun resolveAndEnsureParsed(item: RecentFlightLogUiItem): ParsedFlightLogCache? {
        val log = parseCacheRepository.resolveFlightLogForParse(
            item.id,
            item.filePath,
            item.detectedAtEpochMs,
            item.status,
        )
        val outcome = ensureFlightLogParsedUseCase(log)
        return if (outcome is FlightLogEnsureParsedOutcome.Ready) outcome.cache else null
    }

    fun openFlightLogDetail(item: RecentFlightLogUiItem) {
        // Opening a detail stops any recent-map preload first.
        mapPreloadJob?.cancel()
        val cached = flightLogDetailCache[item.id]
        // A cached detail that finished loading and has a drawable path is shown directly, and no
        // load job starts.
        if (
            cached != null &&
            !cached.isLoading &&
            (cached.displayPathPoints.size >= 2 || cached.pathPoints.size >= 2)
        ) {
            flightLogDetailState.value = cached
            return
        }
        // When the same log is already open and complete, nothing is reloaded.
        val current = flightLogDetailState.value
        if (
            current != null &&
            current.logId == item.id &&
            !current.isLoading &&
            (current.displayPathPoints.size >= 2 || current.pathPoints.size >= 2)
        ) {
            return
        }
        // Any earlier load is cancelled before the new state is set.
        flightLogDetailLoadJob?.cancel()
        val title = flightLogDetailTitle(item.filePath)
        // Path points from the open state of the same log, or else from the cache, are kept so the
        // map can draw while the figures reload.
        val prevPath =
            when {
                current != null && current.logId == item.id -> current.pathPoints
                else -> flightLogDetailCache[item.id]?.pathPoints.orEmpty()
            }
        val prevDisplay =
            when {
                current != null && current.logId == item.id -> current.displayPathPoints
                else -> flightLogDetailCache[item.id]?.displayPathPoints.orEmpty()
            }
        // With a usable previous path the screen is not marked as loading; without one it shows
        // the loading state.
        val hasPartialPath = prevDisplay.size >= 2 || prevPath.size >= 2
        // Every text field starts as an em dash placeholder until the snapshot is mapped in.
        flightLogDetailState.value =
            FlightLogDetailUi(
                logId = item.id,
                title = title,
                pathPoints = prevPath,
                displayPathPoints = prevDisplay,
                durationText = "\u2014",
                distanceText = "\u2014",
                relativeAltitudeText = "\u2014",
                amslText = "\u2014",
                horizontalSpeedText = "\u2014",
                verticalSpeedText = "\u2014",
                headingText = "\u2014",
                homeDistanceText = "\u2014",
                summaryDistanceText = "\u2014",
                maxRelativeAltitudeText = "\u2014",
                maxAmslText = "\u2014",
                maxHorizontalSpeedText = "\u2014",
                maxVerticalSpeedText = "\u2014",
                maxHomeDistanceText = "\u2014",
                takeoffBatteryText = "\u2014",
                landingBatteryText = "\u2014",
                startedAtText = "\u2014",
                landedAtText = "\u2014",
                gpsText = "\u2014",
                signalStrengthText = "\u2014",
                batteryPercent = null,
                errorMessage = null,
                isLoading = !hasPartialPath,
            )
        // Each update below applies only while the open detail still has this ID; otherwise the
        // state is returned unchanged. A stale load therefore cannot overwrite another log's
        // screen or reopen a closed one.
        val expectedLogId = item.id
        flightLogDetailLoadJob =
            viewModelScope.launch {
                try {
                    val logForParse =
                        parseCacheRepository.resolveFlightLogForParse(
                            id = item.id,
                            filePath = item.filePath,
                            detectedAtEpochMs = item.detectedAtEpochMs,
                            status = item.status,
                        )
                    // A log without GPS, or one whose parse is unavailable, ends with an error
                    // message on the screen instead of a snapshot.
                    when (val outcome = ensureFlightLogParsedUseCase.invoke(logForParse)) {
                        is FlightLogEnsureParsedOutcome.SkippedNoGps -> {
                            flightLogDetailState.update { state ->
                                state?.takeIf { it.logId == expectedLogId }?.copy(
                                    isLoading = false,
                                    errorMessage = appContext.getString(
                                        R.string.flight_log_skipped_no_gps,
                                        flightLogFileNameForUi(item.filePath),
                                    ),
                                ) ?: state
                            }
                            return@launch
                        }
                        is FlightLogEnsureParsedOutcome.NotAvailable -> {
                            flightLogDetailState.update { state ->
                                state?.takeIf { it.logId == expectedLogId }?.copy(
                                    isLoading = false,
                                    errorMessage = parseFailureMessage(outcome.reason),
                                ) ?: state
                            }
                            return@launch
                        }
                        is FlightLogEnsureParsedOutcome.Ready -> Unit
                    }
                    // Start time fallback order: the list item, then the parse cache map, then the
                    // frames JSON, and finally the current time.
                    val fallbackStartEpochMs =
                        item.startAtEpochMs
                            ?: parseCacheRepository.startEpochMsByLogId.value[item.id]
                            ?: parseCacheRepository.parseCache.value[item.id]
                                ?.let { row ->
                                    FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(
                                        parseCacheRepository.loadFramesJson(row),
                                    )
                                }
                            ?: System.currentTimeMillis()
                    val snapshot =
                        withContext(Dispatchers.IO) {
                            loadFlightLogDetailUseCase.loadWithoutTerrain(logForParse, fallbackStartEpochMs)
                        }
                    // The display path is built on the Default dispatcher. It is cached as a
                    // Cesium payload only when it has at least two points.
                    val displayPath = buildDisplayPathPoints(snapshot.pathPoints)
                    if (displayPath.size >= 2) {
                        CesiumTrackPayloadCache.buildOrGet(item.id, displayPath)
                    }
                    val detailUi =
                        FlightLogDetailUiMapper.toUi(
                            logId = item.id,
                            title = title,
                            snapshot = snapshot,
                            displayPathPoints = displayPath,
                        )
                    // The cache receives the finished detail only when the same log is still open.
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId }?.let {
                            val next = detailUi.copy(isLoading = false)
                            flightLogDetailCache[expectedLogId] = next
                            next
                        } ?: state
                    }
                    // Preloads the map for the loaded track in the background.
                    viewModelScope.launch(Dispatchers.IO) {
                        // Launched on viewModelScope rather than as a child of the load job.
                        // Closing the detail or opening another log therefore does not cancel this
                        // preload and terrain step.
                        preloadMapAfterFlightLog(
                            snapshot = snapshot,
                            item = item,
                            title = title,
                            displayPath = displayPath,
                            flightLogId = expectedLogId,
                        )
                    }
                } catch (cancellation: CancellationException) {
                    // Cancellation is rethrown, so closing or reopening ends the job quietly.
                    // Other errors become the error message on the screen, with a generic text
                    // when the error has no message.
                    throw cancellation
                } catch (error: Throwable) {
                    Timber.tag("FlightLogDetail").w(error, "openFlightLogDetail failed logId=%s", item.id)
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId }?.copy(
                            isLoading = false,
                            errorMessage = error.message
                                ?: appContext.getString(R.string.flight_log_detail_error_unknown),
                        ) ?: state
                    }
                } finally {
                    // Whatever path the job took, a detail for this log that is still marked as
                    // loading stops loading.
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId && it.isLoading }?.copy(isLoading = false) ?: state
                    }
                }
            }
    }

    // The cache keeps its entries, so reopening the same log shows it immediately.
    fun closeFlightLogDetail() {
        flightLogDetailLoadJob?.cancel()
        flightLogDetailLoadJob = null
        flightLogDetailState.value = null
    }

    /**
     * Runs after a detail has loaded: preloads its track into the background map, then adds
     * terrain to the detail while the same log stays open.
     */
    private suspend fun preloadMapAfterFlightLog(
        snapshot: FlightLogDetailSnapshot,
        item: RecentFlightLogUiItem,
        title: String,
        displayPath: List<FlightPathPoint>,
        flightLogId: String,
    ) {
        CesiumMapBackgroundLoader.scheduleTrackPreload(flightLogId, snapshot.pathPoints, displayPath)
        OpenFlightLogDetailTerrainEnrichment(this, snapshot, item, title, displayPath, flightLogId).run()
    }

    // Syncs a single recent flight log and records the attempt as its own sync history run.
    fun syncRecentFlightLog(item: RecentFlightLogUiItem) {
        viewModelScope.launch {
            // The checks run in this order: network, auth session, write settled, already
            // uploaded. Each failing check ends the call before any state changes or a history run
            // starts.
            if (!appContext.isValidatedInternetConnected()) {
                showSyncOfflineUnavailableNotification()
                return@launch
            }
            val sessionOk = ensureValidAuthSessionUseCase()
            if (!sessionOk) {
                showSyncAuthRequiredNotification()
                return@launch
            }
            // A record whose file is still being written, or is missing, is skipped with only a
            // debug log.
            if (!isFlightRecordTxtWriteSettled(item.filePath)) {
                Timber.tag("FlightLogSync").d("Skip sync: flight record still writing path=%s", item.filePath)
                return@launch
            }
            if (item.status == FlightLogStatus.UPLOADED) {
                showAlreadyOnServerNotification(item.filePath)
                return@launch
            }
            // The row shows as syncing from here until the finally removes it.
            syncingRecentLogIdsState.update { it + item.id }
            // Progress for this row starts at 0.
            uploadProgressByLogIdState.update { it + (item.id to 0f) }
            // When the history start failed, the run ID is null and every later history call does
            // nothing.
            val runId = startSyncHistoryRun(SyncRunTrigger.SINGLE)
            try {
                val cache = resolveAndEnsureParsed(item)
                // A log that could not be parsed is recorded as failed and reported as 0 of 1.
                if (cache == null) {
                    val msg = appContext.getString(R.string.dashboard_sync_not_ready)
                    recordSyncFailure(item.id, item.filePath, msg)
                    recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.FAILED, msg)
                    showSyncRunSummaryNotification(0, 1)
                    return@launch
                }
                // The connection can drop during the parse. This call then suspends, with no time
                // limit, until the connection returns.
                if (!appContext.isValidatedInternetConnected()) {
                    awaitNetworkConnected()
                }
                // Progress updates are clamped to the range 0 to 1 before they reach the row.
                when (
                    val outcome =
                        performUploadWithRetries(
                            logId = item.id,
                            cached = cache,
                            onProgress = { p ->
                                uploadProgressByLogIdState.update { it + (item.id to p.coerceIn(0f, 1f)) }
                            }
                        )
                ) {
                    SyncAttemptOutcome.Success -> {
                        // The bridge is told that one log finished, for a new upload as well as
                        // for an already-synced one.
                        dashboardSyncBridge.notifyFlightLogSyncCompleted(1)
                        recordSyncHistoryItem(runId, item.id, item.filePath, SyncRunItemOutcome.SUCCESS)
                        showSyncRunSummaryNotification(1, 1)
                    }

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
                // Runs on success, failure and cancellation alike.
                finishSyncHistoryRun(runId)
                syncingRecentLogIdsState.update { it - item.id }
                uploadProgressByLogIdState.update { it - item.id }
            }
        }
    }


    /**
     * Syncs a local text flight log: uploads the parsed log, reports the outcome to an
     * optional capture slot, and marks the log as uploaded when the upload succeeded or
     * was already synced.
     */
    private suspend fun syncLocalTxtFile(
        recentLogId: String,
        cached: ParsedFlightLogCache,
        onProgress: ((Float) -> Unit)? = null,
        captureResult: AtomicReference<AppSyncPostResult?>? = null,
    ): AppSyncPostResult {
        // The upload's original name is the name of the source file recorded in the cache.
        val originalName = File(cached.sourcePath).name
        val uploadResult = uploadParsedLogToBackend(recentLogId, originalName, cached, onProgress)
        // The result is captured before the status write. If a timeout or cancel hits during that
        // write, the caller still learns what the server answered.
        captureResult?.set(uploadResult)
        when (uploadResult) {
            AppSyncPostResult.Success, AppSyncPostResult.AlreadySynced -> {
                // Both success and already synced leave the row UPLOADED; after a failure the
                // caller decides what to record.
                flightLogRepository.markStatus(recentLogId, FlightLogStatus.UPLOADED)
            }
            is AppSyncPostResult.Failure -> Unit
        }
        return uploadResult
    }

    private suspend fun performUploadWithRetries(
        logId: String,
        cached: ParsedFlightLogCache,
        onProgress: (Float) -> Unit,
        onWaitingNetwork: (() -> Unit)? = null,
        onNetworkRestored: (() -> Unit)? = null,
    ): SyncAttemptOutcome {
        // The status, error and file name from before the attempt are only logged, to trace each
        // upload.
        val beforeAttempt = flightLogRepository.getFlightLogById(logId)
        val uploadPrevStatusAtStart = beforeAttempt?.status
        val uploadPrevErrorAtStart = beforeAttempt?.syncErrorMessage
        val uploadBasenameAtStart = beforeAttempt?.filePath?.let { File(it).name }
        Timber.tag("EllipsoidHae").i(
            "upload start logId=%s previousStatus=%s previousError=%s file=%s",
            logId,
            uploadPrevStatusAtStart,
            uploadPrevErrorAtStart,
            uploadBasenameAtStart,
        )
        // The row is marked UPLOADING before the first attempt, and this method does not reset it
        // when every attempt fails.
        flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADING)

        // Up to 3 attempts: auth failure, unexpected timeout, or network/transient sync errors.
        repeat(MAX_UPLOAD_RETRY_ATTEMPTS) { attemptIndex ->
            val attempt = attemptIndex + 1
            // The session is checked before every attempt. An invalid session fails at once with
            // the session-expired message.
            if (!ensureValidAuthSessionUseCase()) {
                return SyncAttemptOutcome.Failure(
                    appContext.getString(R.string.notification_sync_session_expired_subtitle),
                )
            }

            // Receives the server result even if the attempt is cancelled or times out afterwards.
            val captureFromAttempt = AtomicReference<AppSyncPostResult?>(null)
            // runCatching catches the TimeoutCancellationException from the 90 second limit as
            // well as any error thrown by the upload.
            val attemptOutcome = runCatching {
                val uploadTimeout = 90.seconds
                withTimeout(uploadTimeout) {
                    syncLocalTxtFile(logId, cached, onProgress, captureFromAttempt)
                }
            }

            attemptOutcome.fold(
                onSuccess = { result ->
                    when (result) {
                        AppSyncPostResult.Success -> {
                            Timber.tag("EllipsoidHae").i(
                                "upload success logId=%s previousStatus=%s result=%s",
                                logId,
                                uploadPrevStatusAtStart,
                                result,
                            )
                            return SyncAttemptOutcome.Success
                        }
                        AppSyncPostResult.AlreadySynced -> {
                            Timber.tag("EllipsoidHae").i(
                                "upload already-synced logId=%s previousStatus=%s",
                                logId,
                                uploadPrevStatusAtStart,
                            )
                            return SyncAttemptOutcome.AlreadySynced
                        }
                        is AppSyncPostResult.Failure -> {
                            // HTTP 409, or wording that says the log is already synced, is treated
                            // as the log existing on the server, so the row becomes UPLOADED.
                            // Example: message "flight_id already exists" with code 500 gives
                            // "flight_id already exists (http=500)", which the text check matches.
                            val httpCode = result.httpCode
                            val detail = "${result.message} (http=$httpCode)"
                            val alreadySynced =
                                httpCode == 409 ||
                                    isAlreadySyncedFailureDetail(detail)
                            if (alreadySynced) {
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                Timber.tag("EllipsoidHae").i(
                                    "upload treated as already-synced logId=%s http=%s detail=%s",
                                    logId,
                                    httpCode,
                                    detail,
                                )
                                return SyncAttemptOutcome.AlreadySynced
                            }
                            Timber.tag("FlightSync").e("Sync HTTP failure logId=%s (attempt %d): %s", logId, attempt, detail)
                            // Only auth-related HTTP failures are retried. On attempts one and two
                            // the session is refreshed and the loop continues; on the third
                            // attempt, and for any other HTTP failure, the detail is returned.
                            if (result.isAuthRelated) {
                                if (attempt < MAX_UPLOAD_RETRY_ATTEMPTS) {
                                    Timber.tag("FlightSync").w("Auth failure logId=%s (attempt %d) — refreshing token", logId, attempt)
                                    val recovered = ensureValidAuthSessionUseCase()
                                    if (!recovered) {
                                        return SyncAttemptOutcome.Failure(
                                            appContext.getString(R.string.notification_sync_session_expired_subtitle),
                                        )
                                    }
                                    // Moves on to the next attempt.
                                    return@repeat
                                }
                            }
                            return SyncAttemptOutcome.Failure(detail)
                        }
                    }
                },
                onFailure = { exception ->
                    val recoveredFromTimeout = captureFromAttempt.get()
                    if (recoveredFromTimeout != null) {
                        when (recoveredFromTimeout) {
                            AppSyncPostResult.Success -> {
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                return SyncAttemptOutcome.Success
                            }
                            AppSyncPostResult.AlreadySynced -> {
                                flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                Timber.tag("FlightSync").i(
                                    "Recovered AlreadySynced after cancel/timeout logId=%s attempt=%d",
                                    logId,
                                    attempt,
                                )
                                return SyncAttemptOutcome.AlreadySynced
                            }
                            is AppSyncPostResult.Failure -> {
                                if (recoveredFromTimeout.httpCode == 409 ||
                                    isAlreadySyncedFailureDetail(recoveredFromTimeout.message)
                                ) {
                                    flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                                    return SyncAttemptOutcome.AlreadySynced
                                }
                            }
                        }
                    }
                    if (exception is CancellationException &&
                        exception !is TimeoutCancellationException
                    ) {
                        throw exception
                    }
                    val shouldRetry = isNetworkRelated(exception) ||
                        (exception is TimeoutCancellationException) ||
                        isEllipsoidRefusePublish(exception) ||
                        S3ContentLengthMismatch.matches(exception.message)
                    if (shouldRetry && attempt != MAX_UPLOAD_RETRY_ATTEMPTS) {
                        // Before the next attempt the callbacks flag the wait, and the call blocks
                        // until the network is back. Example: an IO error, then a timeout, then
                        // another IO error ends on the third attempt with that error's message.
                        Timber.tag("FlightSync").d("Retry sync logId=%s (attempt %d)", logId, attempt)
                        onWaitingNetwork?.invoke()
                        awaitNetworkConnected()
                        onNetworkRestored?.invoke()
                        return@fold
                    }

                    val detail = exception.message?.takeIf { msg -> msg.isNotBlank() } ?: "Sync failed"
                    if (detail.contains("ellipsoid height offset unavailable")) {
                        Timber.tag("EllipsoidHae").w(
                            exception,
                            "HIT ellipsoid refuse-publish logId=%s previousStatus=%s attempt=%d",
                            logId,
                            uploadPrevStatusAtStart,
                            attempt,
                        )
                    }
                    if (isAlreadySyncedFailureDetail(detail)) {
                        flightLogRepository.markStatus(logId, FlightLogStatus.UPLOADED)
                        return SyncAttemptOutcome.AlreadySynced
                    }
                    Timber.tag("FlightSync").e(exception, "Sync failed logId=%s (attempt %d)", logId, attempt)
                    return SyncAttemptOutcome.Failure(detail)
                },
            )
        }

        return SyncAttemptOutcome.Failure("Sync failed after $MAX_UPLOAD_RETRY_ATTEMPTS attempts")
    }

    // Stores "file: message" as the row's failure detail.
    internal suspend fun recordSyncFailure(logId: String, filePath: String, message: String) {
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

    // A failure to start is logged and becomes null, which the history helpers below treat as no
    // run.
    private suspend fun startSyncHistoryRun(trigger: SyncRunTrigger): Long? =
        runCatching { recordSyncHistory.start(trigger) }
            .onFailure { Timber.tag("SyncHistory").w(it, "Failed to start sync history run") }
            .getOrNull()

    // Skips a null run; failures to finish are only logged.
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
        // Without a run nothing is recorded. Error text, when given, is stored as "file: message".
        if (runId == null) return
        runCatching {
            recordSyncHistory.recordItem(
                runId = runId,
                logId = logId,
                filePath = filePath,
                outcome = outcome,
                errorText = errorMessage?.let { formatSyncFailureDetail(filePath, it) },
            )
        }.onFailure { Timber.tag("SyncHistory").w(it, "Failed to record history item logId=%s", logId) }
    }

    internal fun showSkippedNoGpsNotification(fileName: String) {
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
        // Lowercased substring check; e.g. "HTTP 401 Unauthorized" matches. uploadLogWithRetries
        // uses it to commit auth failures at once instead of deferring them to the retry pass.
        val m = message.lowercase()
        return m.contains("oauth session expired") ||
            m.contains("session expired") ||
            m.contains("invalid token") ||
            m.contains("unauthorized")
    }

    private fun isAlreadySyncedFailureDetail(detail: String): Boolean {
        // Lowercased substring check. It also matches the "(http=409)" suffix that
        // performUploadWithRetries appends to HTTP failures, and any text that holds both
        // flight_id and already.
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
        // A running batch sync keeps the mutex locked, so a second call returns without starting
        // anything.
        if (!batchSync.tryBegin()) return
        // The foreground service starts with a total of 0; the run starts it again with the real
        // count once it finds logs.
        SyncAllForegroundService.start(appContext, 0)
        // The work runs in the coordinator's own scope, not viewModelScope, so it continues if the
        // view model is cleared. The finally always frees the mutex and completes the service.
        batchSync.scope.launch {
            try {
                runSyncAllFlightLogs(userInitiated = userInitiated)
            } finally {
                batchSync.end()
                SyncAllForegroundService.complete(appContext)
            }
        }
    }

    private suspend fun importFlightLogsForSyncPass() = withContext(Dispatchers.IO) {
        // An import failure is only logged, so the sync still works on the logs already known.
        runCatching {
            processDjiFlightLogImport(
                maxParallel = DeviceSyncLimits.maxParallelImports(),
                onFileFailed = SyncPassImportFailureLogger(),
            )
        }.onFailure {
            Timber.tag("FlightLogSync").w(it, "Import before sync failed")
        }
        // The stats are rescanned only with all-files access, and this scan is not wrapped in
        // runCatching.
        if (djiStorageAccess.hasAllFilesAccess()) {
            filesystemStatsState.value = scanDjiFlightRecordStats()
        }
    }

    private suspend fun snapshotSettledPendingLogs(
        userInitiated: Boolean,
        excludeIds: Set<String>,
    ): List<FlightLogItem> {
        // Takes the current log list once.
        val all = observeFlightLogs().first()
        val dashboard = dashboardLogsForUi(all)
        // User runs take every sync-eligible status; auto runs take only auto-eligible ones. IDs
        // already attempted in this run and files still being written are left out, and the result
        // is ordered newest first.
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
            .sortedByDescending { it.detectedAt }
    }

    /**
     * Syncs all settled pending flight logs: checks connectivity, sign-in and the S3 upload
     * configuration, then parses and uploads the logs chunk by chunk, retries the logs that
     * failed the first pass once, and repeats while new settled logs turn up.
     */
    private suspend fun runSyncAllFlightLogs(userInitiated: Boolean) {
        // Offline and auth problems notify only a user-started run. Both return before any
        // progress state is touched.
        if (!appContext.isValidatedInternetConnected()) {
            if (userInitiated) showSyncOfflineUnavailableNotification()
            Timber.tag("FlightLogSync").w("Sync skipped: offline")
            return
        }
        if (!ensureValidAuthSessionUseCase()) {
            Timber.tag("FlightLogSync").w("Sync skipped: OAuth session invalid or refresh failed")
            if (userInitiated) showSyncAuthRequiredNotification()
            return
        }
        // The S3 upload config must be ready. When it is unavailable, the notice shows for auto
        // runs as well.
        when (val cloud = remoteConfig.ensureS3UploadConfigured()) {
            S3UploadConfigStatus.Ready -> {
                suppressAutoSyncForMissingS3Config.set(false)
            }
            is S3UploadConfigStatus.Unavailable -> {
                val msg = cloud.userMessage(appContext)
                Timber.tag("FlightLogSync").w("Sync skipped: %s", msg)
                // Missing keys turn on the auto-sync suppression; other unavailable reasons do
                // not.
                if (cloud.reason == S3UploadConfigStatus.Unavailable.Reason.KeysMissing) {
                    suppressAutoSyncForMissingS3Config.set(true)
                }
                showSyncCloudConfigNotification(msg)
                return
            }
        }
        // Stops any running recent-map preload; no new one starts while the batch flag is set.
        mapPreloadJob?.cancel()

        var runId: Long? = null
        try {
            importFlightLogsForSyncPass()

            // Grows with each pass's IDs, so a log is attempted at most once per run even if it is
            // still pending afterwards.
            val readySettledAtProcessStart = mutableSetOf<String>()
            val toSync = snapshotSettledPendingLogs(userInitiated, readySettledAtProcessStart)

            // There is nothing to do. A user run gets the all-synced notice only when the pending
            // count is zero or less. The batch flag was never set, so nothing needs resetting.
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

            // From here on the batch flag and progress must be reset, either at the end of the run
            // or in the finally.
            batchSync.isBatchSyncingValue = true
            syncingRecentLogIdsState.value = emptySet()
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
            // Drops progress left over from a previous run before the first publish.
            uploadProgressByLogIdState.value = emptyMap()

            // Publishes the overall progress to the batch UI, the per-log map and the foreground service.
            val publishProgress: () -> Unit = {
                val total = attemptedInRun.get()
                val finished = syncedInRun.get() + failedInRun.get() + skippedNoGpsInRun.get()
                val inFlight = parseProgressById.values.sum()
                val fraction = (if (total > 0) (finished + inFlight) / total else 0f).coerceIn(0f, 1f)
                val completed = when {
                    // Example: total 4, finished 1 and two uploads at 0.5 and 0.25 give fraction
                    // (1 + 0.75) / 4 = 0.4375 and completed = max(1, round(1.75)) = 2. Skipped and
                    // failed logs count as finished; deferred ones do not. With no logs the count
                    // stays at 0.
                    total <= 0 -> 0
                    // Once the fraction reaches 1 or every log has finished, completed equals
                    // total. Before that, rounded partial progress can put completed ahead of
                    // finished.
                    fraction >= 1f || finished >= total -> total
                    else -> maxOf(finished, (total * fraction).roundToInt()).coerceIn(0, total)
                }
                batchSync.batchProgressValue =
                    BatchSyncProgressUi(
                        completed,
                        total,
                        failedInRun.get(),
                        skippedNoGpsInRun.get(),
                        alreadySyncedInRun.get(),
                        fraction,
                        waitingForNetwork.get(),
                    )
                uploadProgressByLogIdState.value = parseProgressById.toMap()
                SyncAllForegroundService.updateProgress(appContext, completed, total, fraction)
            }

            var foregroundStarted = false
            var aborted = false
            var retriedCount = 0
            // Each pass handles the current pending list and then looks for newly settled logs; an
            // abort ends the loop.
            while (pending.isNotEmpty() && !aborted) {
                Timber.tag("FlightLogSync").i(
                    "Batch start pending=%d parallel=%d heapMaxMb=%d userInitiated=%s",
                    pending.size,
                    DeviceSyncLimits.maxParallelParses(),
                    Runtime.getRuntime().maxMemory() / (1024 * 1024),
                    userInitiated,
                )
                // IDs join the exclude set before they are processed, so the next snapshot skips
                // them.
                readySettledAtProcessStart.addAll(pending.map { it.id })
                // Later passes add to the total, so the total shown in progress can grow during a
                // run.
                attemptedInRun.addAndGet(pending.size)
                if (!foregroundStarted) {
                    // The foreground service gets the real count once per run.
                    SyncAllForegroundService.start(appContext, attemptedInRun.get())
                    foregroundStarted = true
                }
                publishProgress()

                // Parsed logs whose upload failed in this pass and get one more try.
                val retryQueue = ConcurrentLinkedQueue<ParsedSyncReady>()
                // Chunks match the parallel parse limit. The session is checked before each chunk,
                // and an invalid session aborts the whole run.
                for (chunk in pending.chunked(DeviceSyncLimits.maxParallelParses())) {
                    if (!ensureValidAuthSessionUseCase()) {
                        Timber.tag("FlightLogSync").w("Sync batch aborted: OAuth session invalid")
                        aborted = true
                        break
                    }
                    if (!appContext.isValidatedInternetConnected()) {
                        SyncAllForegroundService.waitingNetwork(
                            appContext,
                            syncedInRun.get(),
                            attemptedInRun.get(),
                        )
                    }
                    // Blocks until the network is back, with the batch progress flagged as waiting
                    // meanwhile.
                    awaitNetworkForBatch(waitingForNetwork, publishProgress, syncedInRun, attemptedInRun)
                    // All parses of the chunk run at once. If one throws, the others are cancelled
                    // and the error leaves the run through the finally.
                    val parseResults = coroutineScope {
                        chunk.map { item ->
                            async { item to parseCacheRepository.ensureParsed(item) }
                        }.awaitAll()
                    }
                    val readyToUpload = ArrayList<ParsedSyncReady>()
                    // Ready logs queue for upload and logs without GPS count as skipped. Parse
                    // failures are committed as failed right away, since the retry pass only
                    // covers parsed logs.
                    parseResults.forEach { (item, outcome) ->
                        when (outcome) {
                            is FlightLogEnsureParsedOutcome.Ready -> readyToUpload.add(
                                ParsedSyncReady(
                                    item.toRecentUiItem(parseCacheRepository.startEpochMsByLogId.value[item.id]),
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
                    if (readyToUpload.isNotEmpty()) {
                        // First-pass uploads: failures not about auth go to retryQueue instead of
                        // being committed. The two lambdas set and clear the network-wait flag.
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

                // retryQueue is copied here. Retry-pass failures are committed, so nothing is
                // added back to it.
                val retryCandidates = retryQueue.toList()
                // Overwritten on each pass, so the final log line reports only the last pass's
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
                if (aborted) break

                // Pick up logs that were imported or settled while this pass ran.
                importFlightLogsForSyncPass()
                // Logs attempted earlier in the run are excluded, so only new ones form the next
                // pass.
                pending = snapshotSettledPendingLogs(userInitiated, readySettledAtProcessStart)
                if (pending.isNotEmpty()) {
                    Timber.tag("FlightLogSync").i(
                        "Sync run continuing with %d newly settled/imported log(s) attempted=%d",
                        pending.size,
                        attemptedInRun.get(),
                    )
                }
            }

            // An aborted run stops the service and a finished one completes it; syncAllFlightLogs
            // completes it again when the run returns.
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
            // syncedInRun also counts already-synced logs, so they are part of the count the
            // bridge receives.
            if (syncedCount > 0) {
                dashboardSyncBridge.notifyFlightLogSyncCompleted(syncedCount)
            }
            if (failureErrors.isNotEmpty()) {
                Timber.tag("FlightLogSync").w(
                    "Batch failures:\n%s",
                    failureErrors.joinToString("\n"),
                )
            }

            // Flags and progress are cleared before the summary, so the dashboard leaves its
            // syncing state.
            batchSync.isBatchSyncingValue = false
            batchSync.batchProgressValue = null
            uploadProgressByLogIdState.value = emptyMap()
            refreshFilesystemStats()
            noteSyncRunFinished(syncedCount, attemptedInRun.get(), alreadySyncedCount)
        } finally {
            finishSyncHistoryRun(runId)
            // The flag is still set here only when the run threw after setting it; the state is
            // then reset in the same way.
            if (batchSync.isBatchSyncingValue) {
                batchSync.isBatchSyncingValue = false
                batchSync.batchProgressValue = null
                uploadProgressByLogIdState.value = emptyMap()
                refreshFilesystemStats()
            }
        }
    }

    private suspend fun awaitNetworkForBatch(
        waitingForNetwork: AtomicBoolean,
        onWaiting: () -> Unit,
        syncedCounter: AtomicInteger,
        attemptedCounter: AtomicInteger,
    ) {
        // Returns at once while connected. Otherwise it flags the wait, publishes it, blocks until
        // the network returns, then clears the flag and publishes again.
        if (appContext.isValidatedInternetConnected()) return
        waitingForNetwork.set(true)
        onWaiting()
        SyncAllForegroundService.waitingNetwork(
            context = appContext,
            synced = syncedCounter.get(),
            total = attemptedCounter.get(),
        )
        awaitNetworkConnected()
        waitingForNetwork.set(false)
        onWaiting()
    }

    private suspend fun uploadReadyLogs(
        readyLogs: List<ParsedSyncReady>,
        isRetryPass: Boolean,
        deferredRetry: ConcurrentLinkedQueue<ParsedSyncReady>,
        syncedCount: AtomicInteger,
        alreadySyncedCount: AtomicInteger,
        failedCount: AtomicInteger,
        failureDetails: ConcurrentLinkedQueue<String>,
        runId: Long?,
        progressByLogId: ConcurrentHashMap<String, Float>,
        publishProgress: () -> Unit,
        onWaitingNetwork: () -> Unit,
        onNetworkRestored: () -> Unit,
    ) {
        // coroutineScope supplies the receiver scope and returns only after every upload in this
        // list has ended; the returned result list is dropped.
        coroutineScope {
            uploadReadyLogsBatch(
                readyToUpload = readyLogs,
                activeProgress = progressByLogId,
                publishBatchProgress = publishProgress,
                model = this@DashboardViewModel,
                synced = syncedCount,
                alreadySynced = alreadySyncedCount,
                failed = failedCount,
                failedDetails = failureDetails,
                historyRunId = runId,
                commitFailure = isRetryPass,
                deferredRetry = deferredRetry,
                onWaitingNetwork = onWaitingNetwork,
                onNetworkRestored = onNetworkRestored,
            )
        }
    }

    private fun showAllLogsAlreadySyncedNotification() {
        // Uses the same notification id as the run summary.
        notificationManager.show(
            type = NotificationType.SUCCESS,
            title = appContext.getString(R.string.notification_all_logs_already_synced),
            subtitle = appContext.getString(R.string.notification_all_logs_already_synced_subtitle),
            scope = viewModelScope,
            id = "sync-batch-summary",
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
        // A single log names its file; more than one shows the running count instead.
        val subtitle =
            if (count <= 1) {
                appContext.getString(
                    R.string.notification_file_already_on_server_subtitle,
                    flightLogFileNameForUi(firstFilePath),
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
            scope = viewModelScope,
            id = "sync-already-on-server",
        )
    }

    private fun noteSyncRunFinished(
        syncedCount: Int,
        attemptedCount: Int,
        alreadySyncedCount: Int,
    ) {
        // A run that attempted nothing shows no summary.
        if (attemptedCount <= 0) return
        // A run in which every log was already on the server gets no batch summary.
        if (alreadySyncedCount > 0 && alreadySyncedCount >= attemptedCount) return
        // Totals add up across runs until they are reset. Example: a run with 3 of 4 synced,
        // followed by one with 2 of 2 before the reset, shows 5 of 6.
        showSyncRunSummaryNotification(
            syncedCount = pendingSummarySynced.addAndGet(syncedCount),
            attemptedCount = pendingSummaryAttempted.addAndGet(attemptedCount),
            alreadySyncedCount = pendingSummaryAlreadySynced.addAndGet(alreadySyncedCount),
        )
        syncRunSummaryResetJob?.cancel()
        // Clear the accumulated totals once no batch sync is running anymore.
        syncRunSummaryResetJob = viewModelScope.launch {
            // The first check comes after 2 s, then one every 2 s. The totals clear only once the
            // coordinator's mutex is free and the batch flag is off, and the calling run still
            // holds the mutex at this point.
            delay(2_000)
            while (true) {
                if (!batchSync.mutex.isLocked && !batchSync.isBatchSyncingValue) {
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
        // When nothing was attempted, any summary is dismissed instead of shown.
        if (attemptedCount <= 0) {
            notificationManager.dismiss(id = "sync-batch-summary")
            return
        }
        // Example: 2 of 5 synced gives WARNING with the failed subtitle, and 0 of 1 gives ERROR. 3
        // of 3 with 1 already on the server gives SUCCESS with the already-on-server count as
        // subtitle.
        val isComplete = syncedCount >= attemptedCount
        val allAlreadyOnServer =
            alreadySyncedCount > 0 && alreadySyncedCount >= attemptedCount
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
            scope = viewModelScope,
            id = "sync-batch-summary",
        )
    }

    private fun parseFailureMessage(reason: FailureReason): String {
        return when (reason) {
            // Each known reason maps to its own message; ParseFailure and Unknown share the
            // generic one.
            FailureReason.FileMissing -> appContext.getString(R.string.dashboard_sync_parse_failed_file_missing)
            FailureReason.NativeLibraryMissing -> appContext.getString(R.string.dashboard_sync_parse_failed_native_missing)
            FailureReason.NeedsNetworkForKeychain -> appContext.getString(R.string.dashboard_sync_parse_failed_needs_keychain)
            FailureReason.ParseFailure,
            FailureReason.Unknown -> appContext.getString(R.string.dashboard_sync_parse_failed)
        }
    }

    // Builds the list item so its fields can be reused for the parse-row lookup, then ensures the
    // parse; the start time may be null.
    internal suspend fun parseLogForSync(log: FlightLogItem): FlightLogEnsureParsedOutcome {
        val startAtEpochMs = parseCacheRepository.startEpochMsByLogId.value[log.id]
        val resultLog = log.toRecentUiItem(startAtEpochMs)
        val resolvedLog =
            parseCacheRepository.resolveFlightLogForParse(
                id = resultLog.id,
                filePath = resultLog.filePath,
                detectedAtEpochMs = resultLog.detectedAtEpochMs,
                status = resultLog.status,
            )
        return ensureFlightLogParsedUseCase(resolvedLog)
    }

    // Uploads one flight log, retrying as needed, and updates the run counters,
    // progress and history records. Non-auth failures on the first pass are deferred.
    internal suspend fun uploadLogWithRetries(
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
        // The item's file path serves as both the history label and the prefix of the failure
        // text.
        val item = ready.item
        val logId = item.id
        val uploadLabel = item.filePath
        // onUploadStarted runs both when the upload begins and when the network comes back during
        // retries. The progress entry starts at 0.
        if (!appContext.isValidatedInternetConnected()) onNetworkLost()
        awaitNetworkConnected()
        onUploadStarted()
        progressByLogId[logId] = 0f
        onCountersChanged()
        when (
            val res =
                performUploadWithRetries(
                    logId,
                    ready.cached,
                    onProgress = { p: Float ->
                        progressByLogId[logId] = p.coerceIn(0f, 1f)
                        onCountersChanged()
                    },
                    onWaitingNetwork = onNetworkLost,
                    onNetworkRestored = onUploadStarted
                )
        ) {
            SyncAttemptOutcome.Success -> {
                doneCount.incrementAndGet()
                onCountersChanged()
                recordSyncHistoryItem(runId, logId, uploadLabel, SyncRunItemOutcome.SUCCESS)
            }
            SyncAttemptOutcome.AlreadySynced -> {
                alreadySyncedCount.incrementAndGet()
                // Already-synced logs count into both counters, so the done count includes them.
                doneCount.incrementAndGet()
                onCountersChanged()
                recordSyncHistoryItem(
                    runId,
                    logId,
                    uploadLabel,
                    SyncRunItemOutcome.ALREADY_SYNCED
                )
                // The notice carries the run's running count of already-synced logs.
                showAlreadyOnServerProgressNotification(
                    alreadyOnServerInRun.incrementAndGet(),
                    item.filePath
                )
            }
            is SyncAttemptOutcome.Failure -> {
                // On the first pass, failures not about auth are queued for the retry pass without
                // touching counters or the row. Auth failures, and any failure on the retry pass,
                // are committed as failed.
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

    private suspend fun uploadParsedLogToBackend(
        recentLogId: String,
        originalName: String,
        cache: ParsedFlightLogCache,
        onChunkProgress: ((Float) -> Unit)? = null
    ): AppSyncPostResult {
        // The frames JSON and the current row are loaded first; the resolved pilot decides which
        // token is used.
        val framesJson = parseCacheRepository.loadFramesJson(cache)
        val logItem = flightLogRepository.getFlightLogById(recentLogId)
        val pilotResolved = resolvePilotForSync(logItem)
        // A token is requested only for a pilot matched from the row or the session.
        val accessToken = if (pilotResolved.matchedPilotAtFlightStart) {
            pilotUploadTokenProvider.refreshedAccessToken(pilotResolved.assigned.id)
        } else null
        // Only a pilot matched at flight start must upload with their own token.
        if (pilotResolved.matchedPilotAtFlightStart && accessToken.isNullOrBlank()) {
            // The pilot's display name, or the ID when the name is blank, fills the message.
            // httpCode 0 marks a failure that never reached the server, and no upload is sent.
            val who = pilotResolved.assigned.displayName.ifBlank { pilotResolved.assigned.id }
            return AppSyncPostResult.Failure(
                message = appContext.getString(R.string.sync_error_missing_pilot_token, who),
                httpCode = 0
            )
        }
        // Input fields are positional: frames JSON, fingerprint, start time (null when unknown),
        // the exports directory, the source path (empty when the row is gone), pilot name and
        // email, original name and token.
        val startMs = parseCacheRepository.startEpochMsByLogId.value[recentLogId]
        return syncParsedFlightLogToBackendUseCase(
            SyncParsedFlightLogInput(
                framesJson,
                cache.contentFingerprint,
                startMs,
                File(appContext.filesDir, "exports").absolutePath,
                logItem?.filePath ?: "",
                pilotResolved.assigned.displayName,
                pilotResolved.assigned.email,
                originalName,
                accessToken
            ),
            onChunkProgress
        ).also { result ->
            when (result) {
                AppSyncPostResult.Success, AppSyncPostResult.AlreadySynced -> Unit
                is AppSyncPostResult.Failure -> {
                    Timber.tag("AppSync").e(
                        "uploadParsedLogToBackend failed logId=%s http=%s message=%s",
                        recentLogId,
                        result.httpCode,
                        result.message
                    )
                }
            }
        }
    }

    private suspend fun resolvePilotForSync(log: FlightLogItem?): PilotSyncTarget {
        // A pilot stored on the row wins and counts as matched; the ID stands in for a blank name.
        if (log != null && !log.pilotId.isBlank()) {
            return PilotSyncTarget(
                assigned = AssignedPilot(
                    id = log.pilotId,
                    displayName = log.pilotName.ifBlank { log.pilotId },
                    email = log.pilotEmail.takeIf { it.isNotBlank() }
                ),
                matchedPilotAtFlightStart = true
            )
        }

        // Reference time for the session lookup: the parsed start, else the detection time, else
        // now.
        val recordingReference = log?.parseStartEpochMs
            ?: log?.detectedAt?.toEpochMilli()
            ?: System.currentTimeMillis()
        val assigned = loginSessionRepository.resolveAssignedPilot(recordingReference)
        if (assigned != null) {
            persistAssignedPilot(log, assigned)
            return PilotSyncTarget(assigned = assigned, matchedPilotAtFlightStart = true)
        }

        // Last resort: the signed-in identity, marked as not matched, so no pilot token is needed.
        // It is stored on the row only when it has an ID.
        val currentIdentity = identityRepository.observeIdentity().first()
        val fallback = AssignedPilot(
            id = currentIdentity?.id.orEmpty(),
            displayName = currentIdentity?.name.orEmpty(),
            email = currentIdentity?.displayEmailOrNull
        )
        if (fallback.id.isNotBlank()) {
            persistAssignedPilot(log, fallback)
        }
        return PilotSyncTarget(assigned = fallback, matchedPilotAtFlightStart = false)
    }

    private suspend fun persistAssignedPilot(log: FlightLogItem?, assigned: AssignedPilot) {
        // Writes only when the ID, name or email differs; a null email compares as empty.
        if (log == null || assigned.id.isBlank()) return
        if (
            log.pilotId == assigned.id &&
            log.pilotName == assigned.displayName &&
            log.pilotEmail == (assigned.email.orEmpty())
        ) {
            return
        }
        flightLogRepository.upsertDetectedLog(
            log.copy(
                pilotId = assigned.id,
                pilotName = assigned.displayName,
                pilotEmail = assigned.email.orEmpty()
            )
        )
    }

    private fun isNetworkRelated(t: Throwable): Boolean {
        // Walks the whole cause chain, so a wrapped IOException still counts.
        val network = generateSequence(t) { it.cause }.any {
            it is IOException || it is SocketException
        }
        return network
    }

    /**
     * True when any throwable in the cause chain reports that the ellipsoid height
     * offset is unavailable.
     */
    private fun isEllipsoidRefusePublish(t: Throwable): Boolean {
        // Matches the exact lowercase phrase anywhere in the cause chain; case is not ignored.
        val hit = generateSequence(t) { it.cause }.any { cause ->
            (cause.message ?: "").contains("ellipsoid height offset unavailable", ignoreCase = false)
        }
        return hit
    }

    /** Chờ có mạng mới dùng tiếp bước sync. */
    private suspend fun awaitNetworkConnected() {
        // Suspends with no time limit until the connectivity flow emits true; only cancellation
        // ends the wait early.
        if (appContext.isValidatedInternetConnected()) return
        Timber.tag(TAG).d("Mat mang — dang doi ket noi lai...")
        appContext.observeNetworkConnected()
            .first { it }
        Timber.tag(TAG).d("Da co mang — tiep tuc sync")
    }

    private fun isFlightRecordTxtWriteSettled(filePath: String): Boolean {
        val file = File(filePath)
        // A missing path or a directory is never settled.
        if (!file.isFile) return false
        val lastModified = file.lastModified()
        val length = file.length()
        // Whether the write has settled is decided from modification time and length alone.
        return DjiFlightRecordSettle.isWriteSettled(lastModified, length)
    }

    /**
     * `displayTimeFlightPathPoint` ở worker thread.
     */
    private suspend fun buildDisplayPathPoints(points: List<FlightPathPoint>): List<FlightPathPoint> =
        withContext(Dispatchers.Default) {
            // Runs on the Default dispatcher, whatever dispatcher the caller is on.
            FlightPathDisplayPoints.forCesium(points)
        }

    /**
     * Giữ nguyên tất cả local logs.
     */
    internal fun dashboardLogsForUi(allLogs: List<FlightLogItem>): List<FlightLogItem> = allLogs

    // matchedPilotAtFlightStart true means the upload must carry that pilot's own token.
    private data class PilotSyncTarget(
        val assigned: AssignedPilot,
        val matchedPilotAtFlightStart: Boolean
    )

    private companion object {
        /** How many recent logs to preload for the map. */
        const val MAP_PRELOAD_RECENT_COUNT = 3

        /** Recent-list summary backfill: batch size and timings. */
        const val LIST_SUMMARY_BACKFILL_BATCH = 5
        const val LIST_SUMMARY_BACKFILL_GAP_MS = 120L
        const val LIST_SUMMARY_BACKFILL_DELAY_MS = 750L
        const val MAX_SYNC_RETRIES = 3
        /** Debounce before an auto-sync run. */
        const val AUTO_SYNC_DEBOUNCE_MS = 400L

        const val SYNC_TIMEOUT_MS = 90_000L

        /**
         * Same value as the id literal passed by showAlreadyOnServerProgressNotification.
         */
        const val SYNC_ALREADY_ON_SERVER_NOTIFICATION_ID = "sync-already-on-server"

        /**
         * Same value as the id literal used by the summary and all-synced notices and by the
         * dismiss call.
         */
        const val SYNC_BATCH_SUMMARY_NOTIFICATION_ID = "sync-batch-summary"

        /** Idle time before posting the sync run summary (ms). */
        const val SYNC_RUN_SUMMARY_IDLE_MS = 2000L

        /**
         * Counts the first attempt too, so an upload gets at most two retries.
         */
        const val MAX_UPLOAD_RETRY_ATTEMPTS = 3
        /**
         * Log tag for the network-wait messages.
         */
        const val TAG = "SyncAll"
    }
}
