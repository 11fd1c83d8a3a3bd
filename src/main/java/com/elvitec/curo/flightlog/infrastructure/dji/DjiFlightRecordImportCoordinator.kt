package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import android.os.FileObserver
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Starts DJI flight-record imports: once all-files access is there (at app start, or when
 * [onStorageAccessGranted] reports it), it watches each flight-record folder and queues a scan, so
 * a record written or moved in later is imported through [FlightLogScanScheduler] with its path.
 */
@Singleton
class DjiFlightRecordImportCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val storageAccess: DjiFlightRecordStorageAccessPort,
    private val scanner: DjiFlightRecordScannerPort,
    private val pathDiagnosticsReporter: DjiFlightRecordPathDiagnosticsReporter,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** One observer per watched folder; kept referenced, since a collected observer stops. */
    private val observers = mutableMapOf<String, FileObserver>()

    init {
        // Checked off the main thread, so the app start does not wait for the folder lookup.
        scope.launch { if (storageAccess.hasAllFilesAccess()) start("app_started_with_access") }
    }

    /** Called when the user has (re)granted storage access; does nothing while access is missing. */
    fun onStorageAccessGranted() {
        if (!storageAccess.hasAllFilesAccess()) return
        scope.launch { start("storage_access_granted") }
    }

    private suspend fun start(reason: String) {
        pathDiagnosticsReporter.reportAsync(reason)
        val dirs = scanner.resolveFlightRecordDirectories()
        if (dirs.isEmpty()) {
            pathDiagnosticsReporter.reportAsync("$reason no_flight_record_dir")
            return
        }
        val newDirs = synchronized(observers) {
            dirs.filter { it !in observers }.onEach { dir -> observers[dir] = watch(dir).also { it.startWatching() } }
        }
        // A scan picks up records written while no folder was watched; already watched folders
        // need none.
        if (newDirs.isNotEmpty()) {
            Timber.tag(TAG).i("Watching %s reason=%s", newDirs, reason)
            FlightLogScanScheduler.enqueueImmediate(context)
        }
    }

    @Suppress("DEPRECATION") // FileObserver(File, Int) needs API 29; minSdk is 22.
    private fun watch(dir: String): FileObserver =
        object : FileObserver(dir, FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO) {
            override fun onEvent(event: Int, path: String?) {
                if (path == null || !DjiPilot2FlightRecordPaths.isFlightRecordFileName(path)) return
                // The worker waits for the file to settle before importing it.
                FlightLogScanScheduler.enqueueImmediate(context, File(dir, path).absolutePath)
            }
        }

    private companion object {
        const val TAG = "DjiImportCoordinator"
    }
}
