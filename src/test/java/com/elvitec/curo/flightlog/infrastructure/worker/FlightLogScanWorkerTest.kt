/*
 * Runs the flight-log scan worker under Robolectric, built by a WorkerFactory from the real
 * storage access, scanner, repository and diagnostics objects of one AppGraph, so the tests read
 * the worker's results straight from that repository. Each worker test fakes external storage and
 * the all-files-access app-op, runs the worker to completion, then checks what reached the
 * repository. One test calls the diagnostics directly, and the last one schedules the periodic
 * scan twice on WorkManager's test setup.
 */
package com.elvitec.curo.flightlog.infrastructure.worker

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.data.repo.FlightLogRepositoryImpl
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.usecase.ImportDetectedFlightLogUseCase
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordsUseCase
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnostics
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordScannerImpl
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess
import com.elvitec.curo.flightlog.infrastructure.dji.FlightLogScanScheduler
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.Shadows.shadowOf

/** The background scan imports settled DJI records and writes the path diagnostics. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlightLogScanWorkerTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own graph and the objects
     * below. The factory hands these same objects to the worker, which is what lets the tests read
     * its imports through logs.
     */
    private val g = AppGraph()
    private val access = DjiFlightRecordStorageAccess(g.context)
    private val scanner = DjiFlightRecordScannerImpl(g.context, access)
    private val diagnostics = DjiFlightRecordPathDiagnostics(g.context, access)
    private val logs = FlightLogRepositoryImpl(g.db.flightLogDao())

    /** The worker as the Dagger component's assisted factory builds it. */
    private val factory = object : WorkerFactory() {
        // workerClassName is ignored, because this factory only serves the builder in runWorker,
        // which asks for FlightLogScanWorker.
        override fun createWorker(appContext: Context, workerClassName: String, params: WorkerParameters) =
            FlightLogScanWorker(
                appContext, params,
                ProcessDjiFlightLogImportUseCase(access, ScanDjiFlightRecordsUseCase(access, scanner, logs), ImportDetectedFlightLogUseCase(logs, g.loginSessions)),
                access, scanner, DjiFlightRecordPathDiagnosticsReporter(diagnostics),
            )
    }

    /**
     * Sets up emulated external storage and the MANAGE_EXTERNAL_STORAGE app-op for this app's uid
     * and package. MODE_ALLOWED grants all-files access and MODE_ERRORED denies it.
     */
    private fun allFilesAccess(mode: Int) {
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(g.context.packageManager).setPackagesForUid(g.context.applicationInfo.uid, g.context.packageName)
        shadowOf(g.context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, g.context.applicationInfo.uid, g.context.packageName, mode)
    }

    /**
     * startWork().get() blocks until the worker's future completes, so the assertions after it see
     * the finished scan.
     */
    private fun runWorker() = TestListenableWorkerBuilder<FlightLogScanWorker>(g.context).setWorkerFactory(factory).build().startWork().get()

    @Test
    fun scanImportsSettledRecordsAsQueuedLogs() = runBlocking {
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        val dir = File(Environment.getExternalStorageDirectory(), "DJI/com.dji.industry.pilot/FlightRecord").apply { mkdirs() }
        // This file is dated a minute back, while the next file keeps the current time. The test
        // expects only this older file to be imported, so a file touched just now must be left for
        // a later scan.
        File(dir, "DJIFlightRecord_2024-05-17_[14-03-27].txt").apply { writeText("record"); setLastModified(System.currentTimeMillis() - 60_000) }
        File(dir, "DJIFlightRecord_2024-05-18_[09-00-00].txt").writeText("still writing")

        assertEquals(ListenableWorker.Result.success(), runWorker())
        val imported = logs.observeLogs().first()
        assertEquals(listOf("DJIFlightRecord_2024-05-17_[14-03-27].txt"), imported.map { File(it.filePath).name })
        assertEquals(FlightLogStatus.QUEUED, imported.single().status)
    }

    @Test
    fun withoutStorageAccessTheScanImportsNothing() = runBlocking {
        // Access is denied and the file's time is set to 0, so its age cannot be what keeps it
        // out. The worker must still report success while the repository stays empty.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        val dir = File(Environment.getExternalStorageDirectory(), "DJI/com.dji.industry.pilot/FlightRecord").apply { mkdirs() }
        File(dir, "DJIFlightRecord_2024-05-17_[14-03-27].txt").apply { writeText("record"); setLastModified(0) }
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(logs.observeLogs().first().isEmpty())
    }

    @Test
    fun diagnosticsReportIsWrittenToTheLocalFile() = runBlocking {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        // Called directly with access denied, so the report reaching the local file does not
        // depend on all-files access.
        diagnostics.report("app_started")
        val latest = File(diagnostics.latestLocalReportPath())
        assertTrue(latest.readText().contains("app_started"))
    }

    @Test
    fun periodicScanIsEnqueuedOnceUnderItsName() {
        // WorkManager must be initialised for tests before getInstance. Scheduling twice must
        // still leave exactly one work under the unique name.
        WorkManagerTestInitHelper.initializeTestWorkManager(g.context)
        FlightLogScanScheduler.schedulePeriodic(g.context)
        FlightLogScanScheduler.schedulePeriodic(g.context)
        val infos = WorkManager.getInstance(g.context).getWorkInfosForUniqueWork("dji_flight_log_scan_periodic").get()
        assertEquals(1, infos.size)
    }
}
