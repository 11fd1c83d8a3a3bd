package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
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
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge
import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val observeFlightLogs: ObserveFlightLogsUseCase,
    private val flightLogRepository: FlightLogRepository,
    private val identityRepository: IdentityRepository,
    private val loginSessionRepository: LoginSessionRepository,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val loadFlightLogDetailUseCase: LoadFlightLogDetailUseCase,
    private val ensureFlightLogParsedUseCase: EnsureFlightLogParsedUseCase,
    private val prefetchRecentFlightLogParsesUseCase: PrefetchRecentFlightLogParsesUseCase,
    private val syncParsedFlightLogToBackendUseCase: SyncParsedFlightLogToBackendUseCase,
    private val dashboardSyncBridge: DashboardSyncBridge,
    private val notificationManager: InAppNotificationManager,
    private val djiStorageAccess: DjiFlightRecordStorageAccess,
    private val flightLogImportCoordinator: DjiFlightRecordImportCoordinator,
    private val processDjiFlightLogImport: ProcessDjiFlightLogImportUseCase,
    private val scanDjiFlightRecordStats: ScanDjiFlightRecordStatsUseCase,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val pilotUploadTokenProvider: PilotUploadTokenProvider,
    private val recordSyncHistory: RecordSyncHistoryUseCase,
    private val remoteConfig: FirebaseRemoteConfigProvider,
    private val batchSync: FlightLogBatchSyncCoordinator,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    private val syncingRecentLogIdsState = MutableStateFlow<Set<String>>(emptySet())
    private val flightLogDetailState = MutableStateFlow<FlightLogDetailUi?>(null)
    private val flightLogDetailCache = mutableMapOf<String, FlightLogDetailUi>()
    /**
     * Seeded from the access check at construction time. This flow does not re-check on its own,
     * so it only changes when a new value is written to it.
     */
    private val djiStorageAccessState = MutableStateFlow(djiStorageAccess.hasAllFilesAccess())
    private val filesystemStatsState = MutableStateFlow<com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats?>(null)
    private val isImportingMetadataState = MutableStateFlow(false)
    private val uploadProgressByLogIdState = MutableStateFlow<Map<String, Float>>(emptyMap())
    private val statsLastUpdatedEpochMsState = MutableStateFlow<Long?>(null)
    private val isRefreshingStatsState = MutableStateFlow(false)
    private var mapPreloadSignature: List<String> = emptyList()
    private val initialParseMutex = kotlinx.coroutines.sync.Mutex()
    private val listSummaryBackfillMutex = kotlinx.coroutines.sync.Mutex()
    /**
     * Concurrent set, so the check-and-add in the collector is a single atomic step.
     */
    private val notifiedSkippedNoGpsFiles = ConcurrentHashMap.newKeySet<String>()
    private val shownOfflineSyncWarning = AtomicBoolean(false)
    private val pendingSummarySynced = AtomicInteger(0)
    private val pendingSummaryAttempted = AtomicInteger(0)
    private val pendingSummaryAlreadySynced = AtomicInteger(0)
    private val alreadyOnServerInRun = AtomicInteger(0)
    private val suppressAutoSyncForMissingS3Config = AtomicBoolean(false)
    private val recentLogsState: StateFlow<List<RecentFlightLogUiItem>>
    private val dashboardCountsState: StateFlow<DashboardCounts>
    private val parsedFlightLogIdsState: StateFlow<Set<String>>
    private val syncingRecentLogIdsForUiState: StateFlow<Set<String>>
    private val lastSyncInfoForUiState: StateFlow<LastFlightLogSyncInfo?>
    private val dashboardCoreState: Flow<Pair<DashboardUiStatePartialA, DashboardUiStatePartialB>>
    /**
     * Merged dashboard state. It starts as a default DashboardUiState() until every upstream flow
     * has emitted at least once.
     */
    val state: StateFlow<DashboardUiState>

    init {
        // Notify once per file that was skipped because it has no GPS points.
        viewModelScope.launch {
            // ConcurrentHashMap key-set add returns false for a name already seen. Each skipped
            // file therefore produces at most one toast for the lifetime of this view model,
            // however often it is reported again.
            parseCacheRepository.skippedNoGpsFileNames.collect { fileName ->
                if (notifiedSkippedNoGpsFiles.add(fileName)) {
                    Toast.makeText(appContext, appContext.getString(R.string.trajectory_skipped_no_coordinates), Toast.LENGTH_SHORT).show()
                }
            }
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
                // The comparator returns true to mean "same, drop it". Returning false on the
                // syncing-to-idle edge forces the list out once the batch ends, even when the
                // items are equal to the previous ones.
                return@distinctUntilChanged false
            }
            // Otherwise a new list is emitted only when the items or the batch-sync flag change.
            oldItems == newItems && wasSyncing == isSyncing
        }.map { it.first }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

        dashboardCountsState = combine(
            observeFlightLogs(),
            filesystemStatsState,
            batchSync.isBatchSyncing
        ) { allLogs, filesystemStats, isBatchSyncing ->
            buildDashboardCounts(allLogs, filesystemStats) to isBatchSyncing
        }.distinctUntilChanged { old, new ->
            val (oldCounts, wasSyncing) = old
            val (newCounts, isSyncing) = new
            // Returning false means "emit". The counts are pushed on the syncing-to-idle edge even
            // if unchanged, and on any other edge only when they differ.
            when {
                // Always emit once a batch sync has finished.
                wasSyncing && !isSyncing -> false
                // While a batch keeps running, changed counts are still emitted. Unchanged ones
                // are dropped.
                isSyncing && wasSyncing -> oldCounts == newCounts
                else -> oldCounts == newCounts && wasSyncing == isSyncing
            }
        }.map { it.first }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardCounts(0, 0, 0, 0))

        // Only the key set is exposed. distinctUntilChanged compares sets, so updates that change
        // cached values without adding or removing a log id are not re-emitted.
        parsedFlightLogIdsState = parseCacheRepository.parseCache.map { cache -> cache.keys }
            .distinctUntilChanged()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

        // A log counts as syncing if it is in the explicit syncing set or has any upload-progress
        // entry. For example, syncing {"a"} with progress {"b" to 0.4} gives {"a", "b"}.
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

        // The children are grouped into two five-flow combines, because the typed combine
        // overloads take at most five flows. The pair is unpacked again when building state.
        dashboardCoreState = combine(
            combine(
                recentLogsState,
                dashboardCountsState,
                syncingRecentLogIdsForUiState,
                parsedFlightLogIdsState,
                parseCacheRepository.isPrefetching
            ) { uiItems, counts, syncing, parsedIds, isPrefetching ->
                DashboardUiStatePartialA(
                    recentFlightLogs = uiItems,
                    openedFlightLogDetail = null,
                    dashboardCounts = counts,
                    syncingRecentLogIds = syncing,
                    logsWithSyncedSummary = parsedIds,
                    isPrefetchRunning = isPrefetching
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
                    openedFlightLogDetail = detail,
                    canUploadPendingFlightLogSummaries = !isBatch,
                    lastFlightLogSync = lastSync,
                    isBatchSyncingLogs = isBatch,
                    hasDjiStorageAccess = hasStorage,
                    isImportingDjiFlightLogMetadata = isImporting
                )
            }
        ) { a, b -> a to b }

        // Each field is copied from whichever partial owns it. openedFlightLogDetail must come
        // from b, since a always holds null.
        state = combine(
            dashboardCoreState,
            batchSync.batchProgress,
            uploadProgressByLogIdState,
            statsLastUpdatedEpochMsState,
            isRefreshingStatsState
        ) { (a, b), batchProgressVal, _, statsLastUpdated, isRefreshingStats ->
            DashboardUiState(
                recentFlightLogs = a.recentFlightLogs,
                openedFlightLogDetail = b.openedFlightLogDetail,
                canUploadPendingFlightLogSummaries = b.canUploadPendingFlightLogSummaries,
                dashboardCounts = a.dashboardCounts,
                syncingRecentLogIds = a.syncingRecentLogIds,
                lastFlightLogSync = b.lastFlightLogSync,
                isBatchSyncingLogs = b.isBatchSyncingLogs,
                hasDjiStorageAccess = b.hasDjiStorageAccess,
                isImportingDjiFlightLogMetadata = b.isImportingDjiFlightLogMetadata,
                logsWithSyncedSummary = a.logsWithSyncedSummary,
                isPrefetchRunning = a.isPrefetchRunning,
                batchSyncProgress = batchProgressVal,
                statsLastUpdatedEpochMs = statsLastUpdated,
                isRefreshingStats = isRefreshingStats
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardUiState())

        // This collector counts as a subscriber for every WhileSubscribed(5000) stateIn chain, so
        // the upstream flows keep running for the whole life of viewModelScope even when no screen
        // is observing.
        viewModelScope.launch {
            state.collect { }
        }

    }

    private companion object
}
