package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Holds the dashboard screen state and ties together flight-log listing, parsing, DJI import and
 * backend sync through the injected use cases and coordinators.
 */
class DashboardViewModel(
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
    private val appContext: Context,
) : ViewModel() {

    /**
     * A set, so each log ID counts once, however many times it is added.
     */
    internal val syncingRecentLogIdsState: MutableStateFlow<Set<String>>
    /**
     * Each Job field holds one handle. Assigning a new Job drops the reference to the previous
     * one, so cancel the old Job first if it should stop.
     */
    private var autoSyncTriggerJob: Job? = null
    internal val flightLogDetailState: MutableStateFlow<FlightLogDetailUi>
    internal val flightLogDetailCache: Map<String, FlightLogDetailUi>

    private var mapPreloadJob: Job? = null
    private val djiStorageAccessState: MutableStateFlow<Boolean>
    private val filesystemStatsState: MutableStateFlow<DjiFlightRecordStats>
    private val isImportingMetadataState: MutableStateFlow<Boolean>
    private val uploadProgressByLogIdState: MutableStateFlow<Map<String, Float>>
    private val statsLastUpdatedEpochMsState: MutableStateFlow<Long>
    private val isRefreshingStatsState: MutableStateFlow<Boolean>

    /**
     * Nullable, so "no signature yet" stays distinct from an empty list of IDs.
     */
    private var mapPreloadSignature: List<String>? = null

    /** Serializes initial parse work. */
    internal val initialParseMutex: Mutex

    private var listSummaryBackfillJob: Job? = null

    /** Serializes list-summary backfill batches. */
    private val listSummaryBackfillMutex: Mutex

    private var syncRunSummaryResetJob: Job? = null
    /**
     * Backed by a ConcurrentHashMap, so coroutines on different threads can add entries without a
     * lock. add returns false for a value already present, which makes check-and-insert a single
     * step.
     */
    internal val notifiedSkippedNoGpsFiles: ConcurrentHashMap.KeySetView<String, Boolean>
    /**
     * Atomic so that compareAndSet(false, true) succeeds for exactly one caller, even when several
     * race.
     */
    private val shownOfflineSyncWarning: AtomicBoolean
    /**
     * These counters are atomic so increments from concurrent work are not lost. getAndSet(0)
     * reads a count and resets it in one step, so nothing slips between the read and the reset.
     */
    private val pendingSummarySynced: AtomicInteger
    private val pendingSummaryAttempted: AtomicInteger
    private val pendingSummaryAlreadySynced: AtomicInteger
    private val alreadyOnServerInRun: AtomicInteger

    /**
     * When true, auto-sync is suppressed because the S3 config is missing.
     */
    private val suppressAutoSyncForMissingS3Config: AtomicBoolean
    private val recentLogsState: StateFlow<List<RecentFlightLogUiItem>>
    private val dashboardCountsState: StateFlow<DashboardCounts>
    private val parsedFlightLogIdsState: StateFlow<Set<String>>
    private val syncingRecentLogIdsForUiState: StateFlow<Set<String>>
    private val lastSyncInfoForUiState: StateFlow<LastFlightLogSyncInfo?>
    private val dashboardCoreState: Flow<Pair<DashboardUiStatePartialA, DashboardUiStatePartialB>>
    private val state: StateFlow<DashboardUiState>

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

        // 90_000 ms is 90 seconds.
        const val SYNC_TIMEOUT_MS = 90_000L

        const val SYNC_ALREADY_ON_SERVER_NOTIFICATION_ID = "sync-already-on-server"

        const val SYNC_BATCH_SUMMARY_NOTIFICATION_ID = "sync-batch-summary"

        /** Idle time before posting the sync run summary (ms). */
        const val SYNC_RUN_SUMMARY_IDLE_MS = 2000L
    }
}
