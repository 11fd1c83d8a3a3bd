package com.elvitec.curo.flightlog

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter
import com.elvitec.curo.flightlog.infrastructure.dji.FlightLogScanScheduler
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The application: Hilt's root, WorkManager's configuration (workers built by [HiltWorkerFactory])
 * and the start-up work: remote config fetch, recovery of uploads and sync runs cut off by the last
 * process death, the periodic flight-log scan and the start-up path diagnostics.
 */
@HiltAndroidApp
class CuroFlightLogApp : Hilt_CuroFlightLogApp(), Configuration.Provider {

    @Inject
    lateinit var remoteConfigProvider: FirebaseRemoteConfigProvider

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var flightLogImportCoordinator: DjiFlightRecordImportCoordinator

    @Inject
    lateinit var djiPathDiagnosticsReporter: DjiFlightRecordPathDiagnosticsReporter

    @Inject
    lateinit var flightLogRepository: FlightLogRepository

    @Inject
    lateinit var syncHistoryRepository: SyncHistoryRepository

    /** Runs the one-off start-up work of this process. */
    private val startupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        // No FirebaseInitProvider is declared: the default app must exist before the injection in
        // super.onCreate() builds the remote config provider.
        FirebaseApp.initializeApp(this)
        super.onCreate()
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        startupScope.launch { remoteConfigProvider.fetchAndActivate() }
        startupScope.launch {
            // Nothing is uploading or syncing while the process starts, so such rows are leftovers.
            val recovered = flightLogRepository.recoverOrphanedUploadingLogs()
            syncHistoryRepository.closeIncompleteRuns()
            Timber.tag(TAG).i("Start-up recovery: %d orphaned uploads reset", recovered)
        }
        FlightLogScanScheduler.schedulePeriodic(this)
        djiPathDiagnosticsReporter.reportAsync("app_started")
    }

    private companion object {
        const val TAG = "CuroFlightLogApp"
    }
}
