/*
 * Robolectric integration tests build DashboardViewModel by hand from real repositories, use cases
 * and AppModule providers. They run it over an in-memory Room database, a test WorkManager and
 * shadowed external storage, then poll its state. Most tests seed flight logs through
 * FlightLogRepositoryImpl before creating the view model, so its flows start from those rows. The
 * helpers awaitState and awaitMain pump the main looper under a 30-second deadline, because Room
 * and the use cases emit off the main thread. The test and the view model share one notification
 * manager and one batch-sync coordinator, so tests can inspect posted notifications and the batch
 * mutex directly.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import android.app.Application
import android.net.ConnectivityManager
import android.os.Environment
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.data.elevation.FlightLogEllipsoidHeightRepository
import com.elvitec.curo.flightlog.data.flightlog.AppSyncFlightLogPosterImpl
import com.elvitec.curo.flightlog.data.flightlog.FlightLogsUploadService
import com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl
import com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl
import com.elvitec.curo.flightlog.data.mapbox.MapboxTerrainRgbElevationRepository
import com.elvitec.curo.flightlog.data.repo.FlightLogRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.IdentityRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.LoginSessionRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.SyncHistoryRepositoryImpl
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands
import com.elvitec.curo.flightlog.domain.auth.PrepareSavedAccountSession
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.domain.usecase.ImportDetectedFlightLogUseCase
import com.elvitec.curo.flightlog.domain.usecase.LoadFlightLogDetailUseCase
import com.elvitec.curo.flightlog.domain.usecase.PrefetchRecentFlightLogParsesUseCase
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordStatsUseCase
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordsUseCase
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher
import com.elvitec.curo.flightlog.infrastructure.auth.PilotOAuthTokenBinderImpl
import com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.PilotUploadTokenProviderImpl
import com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot
import com.elvitec.curo.flightlog.infrastructure.auth.SessionExpiredNotifier
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.device.AndroidAppSyncClientInfoProvider
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnostics
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordScannerImpl
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import com.elvitec.curo.flightlog.infrastructure.flightlog.DecryptedFlightArtifactsGatewayImpl
import com.elvitec.curo.flightlog.infrastructure.flightlog.FlightLogParseCacheRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader
import com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore
import com.elvitec.curo.flightlog.infrastructure.session.InternetConnectivityAdapter
import com.google.firebase.FirebaseApp
import com.elvitec.curo.flightlog.StubServers
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DashboardViewModelTest {
    /**
     * The application context serves Room, WorkManager, the storage and network shadows, Firebase
     * and the resource strings used in assertions.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Rebuilt in setUp for each test and closed in tearDown.
     */
    private lateinit var db: CuroDatabase
    private lateinit var logs: FlightLogRepositoryImpl
    /**
     * The same instance is passed into the view model, so the notifications it posts can be read
     * here.
     */
    private val notifications = InAppNotificationManager()
    /**
     * The same instance is passed into the view model, so tests can check its mutex,
     * isBatchSyncingValue and tryBegin after a batch run.
     */
    private val batchSync = FlightLogBatchSyncCoordinator()

    @Before
    fun setUp() {
        // Robolectric starts with no shared storage volume, which Environment.isExternalStorageManager reads.
        ShadowEnvironment.addExternalDir("sdcard")
        // The app hands WorkManager its configuration; the import coordinator enqueues a scan.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // A fresh in-memory database per test, so rows seeded in one test never reach another.
        db = Room.inMemoryDatabaseBuilder(context, CuroDatabase::class.java).build()
        // The view model receives this same repository, so rows upserted here appear in its
        // recentLogs.
        logs = FlightLogRepositoryImpl(db.flightLogDao())
    }

    @After
    fun tearDown() {
        // Both the database and the WorkManager test database are closed after each test, so the
        // next setUp starts clean.
        db.close()
        WorkManagerTestInitHelper.closeWorkDatabase()
    }

    @Test
    fun stateListsTheDatabaseLogsNewestFirstWithTheirCounts() {
        // One shared instant keeps the detection times consistent. Only the queued log is detected
        // today; the others are 2 and 3 days older.
        val now = Instant.now()
        runBlocking {
            logs.upsertDetectedLog(log("queued", "/dji/today.txt", now, FlightLogStatus.QUEUED))
            // Each status appears exactly once, so pendingUpload, synced and rejected are each
            // expected to be 1.
            logs.upsertDetectedLog(
                log("uploaded", "/dji/DJIFlightRecord_2024-05-01_[10-00-00].txt", now.minus(2, ChronoUnit.DAYS), FlightLogStatus.UPLOADED),
            )
            // The failed log is the oldest and should sort last.
            logs.upsertDetectedLog(log("failed", "/dji/old.txt", now.minus(3, ChronoUnit.DAYS), FlightLogStatus.FAILED))
        }

        // The list and the counts are separate flows; wait until the counts cover the three logs too.
        val state = awaitState(dashboardViewModel()) { it.recentLogs.size == 3 && it.pendingUpload + it.rejected + it.synced == 3 }

        // The order follows detectedAt, newest first: now, then now minus 2 days, then now minus 3
        // days.
        assertEquals(listOf("queued", "uploaded", "failed"), state.recentLogs.map { it.id })
        val first = state.recentLogs.first()
        assertEquals("/dji/today.txt", first.filePath)
        // The pilot name, duration and drone come from the fixed values that log() fills into
        // every seeded item.
        assertEquals("Ada Pilot", first.assignedPilotName)
        assertEquals(42.0, first.durationSeconds!!, 0.0)
        assertEquals("Mini 4", first.droneName)
        // QUEUED is expected to count as pending, UPLOADED as synced and FAILED as rejected.
        assertEquals(1, state.flightsToday)
        assertEquals(1, state.pendingUpload)
        assertEquals(1, state.rejected)
        assertEquals(1, state.synced)
    }

    @Test
    fun grantedStorageAccessImportsTheSettledFlightRecordsAndCountsThem() {
        // Places the folder under the external storage root added in setUp; mkdirs creates any
        // missing parent folders.
        val dir = File(Environment.getExternalStorageDirectory(), "DJI/com.dji.industry.pilot/FlightRecord").apply { mkdirs() }
        // Today's date in the file name makes the imported record count toward flightsToday.
        val record = File(dir, "DJIFlightRecord_${LocalDate.now()}_[09-02-03].txt")
        File(StubServers.root, "data/DJIFlightRecord_sample.txt").copyTo(record, overwrite = true)
        // Backdates the file by 60,000 ms so the import treats it as a settled record, which this
        // test expects.
        record.setLastModified(System.currentTimeMillis() - 60_000)
        val vm = dashboardViewModel()

        // This call is what starts the storage check and import; without it no record would be
        // read from the folder.
        vm.refreshStorageAccess()
        // Waits until the import and the stats refresh have both finished, so the counts and
        // statsLastUpdatedEpochMs are final.
        val state = awaitState(vm) { it.recentLogs.isNotEmpty() && it.pendingUpload > 0 && it.statsLastUpdatedEpochMs != null && !it.isRefreshingStats }

        assertTrue(state.hasDjiStorageAccess)
        val imported = state.recentLogs.single()
        assertEquals(record.name, File(imported.filePath).name)
        // A freshly imported record is expected to wait as QUEUED.
        assertEquals(FlightLogStatus.QUEUED, imported.status)
        assertEquals(1, state.flightsToday)
        assertEquals(1, state.pendingUpload)
    }

    @Test
    fun openingALogParsesItThroughTheNativeBridgeAndShowsItsPath() {
        // Copies the bundled sample record into the app files folder and registers that path, so
        // parsing reads a real file.
        val file = File(context.filesDir, "DJIFlightRecord_sample.txt")
        File(StubServers.root, "data/DJIFlightRecord_sample.txt").copyTo(file, overwrite = true)
        runBlocking { logs.upsertDetectedLog(log("sample", file.path, Instant.now(), FlightLogStatus.QUEUED)) }
        val vm = dashboardViewModel()
        val item = awaitState(vm) { it.recentLogs.isNotEmpty() }.recentLogs.single()

        vm.openFlightLogDetail(item)
        // Parsing sets two fields separately: the detail's isLoading and the id in
        // parsedFlightLogIds. Waiting on both avoids asserting between them.
        val state = awaitState(vm) { it.flightLogDetail?.isLoading == false && "sample" in it.parsedFlightLogIds }
        val detail = state.flightLogDetail!!

        assertNull(detail.errorMessage)
        assertEquals("DJIFlightRecord_sample.txt", detail.title)
        // At least two points are needed in both the raw and display lists to make a path.
        assertTrue(detail.pathPoints.size >= 2 && detail.displayPathPoints.size >= 2)
    }

    @Test
    fun aLogWithoutGpsFoundWhileNoSyncRunsShowsTheSkippedNoticeOnce() {
        val file = File(context.filesDir, "DJIFlightRecord_nofix.txt")
        // The stub content is a flight record without a GPS fix.
        file.writeText(StubServers.sampleFlightRecordWithoutGpsFix())
        runBlocking { logs.upsertDetectedLog(log("nofix", file.path, Instant.now(), FlightLogStatus.QUEUED)) }
        // The instance is not kept because creating it alone must trigger the parse and the
        // notice, with no sync or detail call.
        dashboardViewModel()

        awaitMain { notifications.notifications.value.isNotEmpty() }

        // single() fails if the notice was posted more than once or not at all.
        val shown = notifications.notifications.value.single()
        assertEquals(context.getString(R.string.notification_flight_log_skipped_no_gps_title), shown.title)
        assertEquals(context.getString(R.string.flight_log_skipped_no_gps, file.name), shown.subtitle)
    }

    @Test
    fun detailOfALogWhoseFileIsGoneShowsTheParseFailure() {
        // No file exists at this path, so opening the log must fail in the parse step.
        val gone = log("gone", "/dji/DJIFlightRecord_gone.txt", Instant.now(), FlightLogStatus.QUEUED)
        runBlocking { logs.upsertDetectedLog(gone) }
        val vm = dashboardViewModel()
        val item = awaitState(vm) { it.recentLogs.isNotEmpty() }.recentLogs.single()

        vm.openFlightLogDetail(item)
        val detail = awaitState(vm) { it.flightLogDetail?.isLoading == false }.flightLogDetail!!

        assertEquals("DJIFlightRecord_gone.txt", detail.title)
        assertEquals(context.getString(R.string.dashboard_sync_parse_failed_file_missing), detail.errorMessage)
        // Closing must set flightLogDetail back to null, which is awaited because the update may
        // not land at once.
        vm.closeFlightLogDetail()
        assertNull(awaitState(vm) { it.flightLogDetail == null }.flightLogDetail)
    }

    @Test
    fun syncingOneLogOfflineWarnsAndLeavesTheLogQueued() {
        // Removing every network from the shadowed ConnectivityManager makes the device look
        // offline.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        runBlocking { logs.upsertDetectedLog(log("queued", "/dji/a.txt", Instant.now(), FlightLogStatus.QUEUED)) }
        val vm = dashboardViewModel()
        val item = awaitState(vm) { it.recentLogs.isNotEmpty() }.recentLogs.single()

        vm.syncRecentFlightLog(item)
        // A single idle of the main looper is enough here: the offline warning is expected without
        // any polling.
        ShadowLooper.idleMainLooper()

        val shown = notifications.notifications.value.single()
        assertEquals(NotificationType.WARNING, shown.type)
        assertEquals(context.getString(R.string.notification_sync_offline_title), shown.title)
        runBlocking {
            // The log must keep its status, and no sync run may be written to history; the query
            // reads up to 50 runs.
            assertEquals(FlightLogStatus.QUEUED, logs.getFlightLogById("queued")?.status)
            assertTrue(db.syncRunDao().observeRunsWithItems(50).first().isEmpty())
        }
    }

    @Test
    fun syncAllOfflineWarnsAndFreesTheBatchForTheNextRun() {
        // Offline with no seeded logs, so the batch sync stops at the connectivity check.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).clearAllNetworks()
        val vm = dashboardViewModel()

        vm.syncAllFlightLogs(userInitiated = true)
        // Waits for both the warning and the batch mutex to be released, since the lock is freed
        // asynchronously after the notice.
        awaitMain { notifications.notifications.value.isNotEmpty() && !batchSync.mutex.isLocked }

        assertEquals(context.getString(R.string.notification_sync_offline_title), notifications.notifications.value.single().title)
        assertFalse(batchSync.isBatchSyncingValue)
        // The following run can only start if tryBegin succeeds, which shows the offline run left
        // nothing held.
        assertTrue(batchSync.tryBegin())
    }

    /**
     * Every seeded log gets the same pilot and parse fields, which the first test asserts on the
     * newest row.
     */
    private fun log(id: String, path: String, detectedAt: Instant, status: FlightLogStatus) =
        FlightLogItem(
            id, path, detectedAt, status, pilotId = "pilot-1", pilotName = "Ada Pilot",
            parseDurationSeconds = 42.0, parseDroneName = "Mini 4",
        )

    /** Runs the main looper until [done] holds for the view model's state (Room emits off the main thread). */
    private fun awaitState(vm: DashboardViewModel, done: (DashboardUiState) -> Boolean): DashboardUiState {
        // Returns the state read after the predicate held, which may already be newer than the
        // value that matched.
        awaitMain { done(vm.state.value) }
        return vm.state.value
    }

    private fun awaitMain(done: () -> Boolean) {
        // When the 30,000 ms deadline passes, check throws IllegalStateException("never matched")
        // and the test fails.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "never matched" }
            // Runs the tasks posted to the main looper, then sleeps 10 ms so background threads
            // can make progress before the next check.
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** The view model with the classes the app's Dagger component hands it (DaggerCuroFlightLogApp_HiltComponents_SingletonC). */
    private fun dashboardViewModel(): DashboardViewModel {
        // As CuroFlightLogApp does before its injection.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        // The remote config, token store, directory and refresher are each built once and shared
        // by auth, the HTTP interceptors and the upload token provider, as in the app graph.
        val remoteConfig = FirebaseRemoteConfigProvider()
        val tokenStore = SessionTokenStore(context)
        val directory = PilotTokenDirectoryImpl(context)
        val refresher = OAuthTokenRefresher(tokenStore, directory, remoteConfig)
        val auth = AuthSessionRepositoryImpl(
            tokenStore, refresher, SessionExpiredNotifier(), InternetConnectivityAdapter(context),
            AccountSessionCommands(directory, SessionCredentialSlot(tokenStore), PrepareSavedAccountSession(directory, refresher)),
        )
        // One OkHttp client is shared by the main Retrofit instance and the flight-log Retrofit
        // used for elevation.
        val okHttp = AppModule.provideOkHttp(
            AppModule.provideBackendApiKeyInterceptor(), AppModule.provideDjiHmacInterceptor(remoteConfig),
            AppModule.provideAuthInterceptor(AppModule.provideAuthTokenProvider(auth)), tokenStore, refresher, auth,
        )
        val retrofit = AppModule.provideRetrofit(okHttp)
        val syncUrl = AppModule.provideFlightLogSyncUrl()
        val extractPath = AppModule.provideExtractFlightPathPointsFromFramesJson()
        // One storage-access instance is shared by the scanner, the import coordinator, the import
        // and stats use cases, and the view model.
        val storage = DjiFlightRecordStorageAccess(context)
        val scanner = DjiFlightRecordScannerImpl(context, storage)
        val sessions = LoginSessionRepositoryImpl(db.loginSessionDao())
        // One parse cache is shared by the detail, ensure-parsed and prefetch use cases and the
        // view model, so a parse done by one is seen by the others.
        val parseCache = FlightLogParseCacheRepositoryImpl(
            context, logs,
            AppModule.provideParseDjiFlightLogToFramesJson(DjiFlightLogNativeBridgeImpl(), DjiFlightLogKeychainStoreImpl(context)),
        )
        val elevation = FlightLogEllipsoidHeightRepository(
            AppModule.provideElevationApi(AppModule.provideFlightLogRetrofit(AppModule.provideFlightLogApiBaseUrl(syncUrl), okHttp)),
        )
        // Arguments are positional and must follow the DashboardViewModel constructor order. The
        // database-backed pieces all use this test's db, and the shared notifications and
        // batchSync instances are passed in.
        return DashboardViewModel(
            AppModule.provideObserveFlightLogsUseCase(logs),
            logs,
            IdentityRepositoryImpl(
                AppModule.provideIdentityApi(retrofit), db.userIdentityDao(), AppModule.provideOidcSessionEmailHint(tokenStore),
                sessions, PilotOAuthTokenBinderImpl(tokenStore, directory), directory,
            ),
            sessions,
            parseCache,
            LoadFlightLogDetailUseCase(
                parseCache,
                AppModule.provideBuildFlightLogDetailSnapshotFromFramesJson(extractPath),
                AppModule.provideEnrichFlightPathWithTerrainElevationUseCase(
                    MapboxTerrainRgbElevationRepository(AppModule.provideMapboxOkHttpClient(), AppModule.provideMapboxAccessToken()),
                ),
            ),
            EnsureFlightLogParsedUseCase(parseCache),
            PrefetchRecentFlightLogParsesUseCase(parseCache),
            SyncParsedFlightLogToBackendUseCase(
                AppModule.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(
                    extractPath,
                    ConvertFlightPathPointsToHaeUseCase(AppModule.provideExtractHomeLocationFromFramesJson(), elevation),
                    AppModule.provideCreateCzmlPath(),
                    AppModule.provideCreateKmlPath(),
                ),
                DecryptedFlightArtifactsGatewayImpl(S3DecryptedLogUploader(context, remoteConfig), UploadedDecryptedLogStore(context)),
                AppSyncFlightLogPosterImpl(FlightLogsUploadService(AppModule.provideFlightLogsApi(retrofit), syncUrl)),
                AndroidAppSyncClientInfoProvider(),
            ),
            DashboardSyncBridge(context),
            notifications,
            storage,
            DjiFlightRecordImportCoordinator(
                context, storage, scanner, DjiFlightRecordPathDiagnosticsReporter(DjiFlightRecordPathDiagnostics(context, storage)),
            ),
            ProcessDjiFlightLogImportUseCase(
                storage, ScanDjiFlightRecordsUseCase(storage, scanner, logs), ImportDetectedFlightLogUseCase(logs, sessions),
            ),
            ScanDjiFlightRecordStatsUseCase(storage, scanner),
            EnsureValidAuthSessionUseCase(auth),
            PilotUploadTokenProviderImpl(directory, refresher, tokenStore),
            RecordSyncHistoryUseCase(SyncHistoryRepositoryImpl(db.syncRunDao())),
            remoteConfig,
            batchSync,
            context,
        )
    }
}
