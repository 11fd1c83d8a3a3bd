package com.elvitec.curo.flightlog

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.elvitec.curo.flightlog.infrastructure.dji.BootCompletedReceiver
import com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The application's start-up work and its Hilt-built components, as the app itself joins them. */
@RunWith(RobolectricTestRunner::class)
class CuroFlightLogAppTest {

    private fun startApp(): CuroFlightLogApp = ApplicationProvider.getApplicationContext()

    @Test
    fun startSchedulesThePeriodicScanWhoseWorkerHiltBuilds() {
        val app = startApp()
        val periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("dji_flight_log_scan_periodic").get()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.single().state)
        // WorkManager's factory is the HiltWorkerFactory, which builds the worker with its injected parts.
        val worker = TestListenableWorkerBuilder<FlightLogScanWorker>(app)
            .setWorkerFactory(app.workManagerConfiguration.workerFactory)
            .build()
        assertTrue(worker is FlightLogScanWorker)
    }

    @Test
    fun startReportsPathDiagnosticsForcedByAppStarted() {
        val app = startApp()
        val report = File(app.filesDir, "diagnostics/dji_flight_record_paths.json")
        val deadline = System.currentTimeMillis() + 10_000
        // The report file exists before its text is written, so the wait is for the text.
        while (!(report.exists() && report.readText().contains("app_started")) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(report.readText().contains("app_started"))
    }

    @Test
    fun bootCompletedEndsTheOfflineUnlockAndRequiresThePin() {
        val app = startApp()
        val receiver = BootCompletedReceiver()
        // Another broadcast injects the receiver and changes nothing.
        receiver.onReceive(app, Intent("other.action"))
        val store = receiver.sessionTokenStore
        store.recordOfflineUnlocked24h()
        assertTrue(store.isOfflineUnlockedValid())

        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()

        assertFalse(store.isOfflineUnlockedValid())
        assertTrue(store.requiresPinUnlock())
    }
}
