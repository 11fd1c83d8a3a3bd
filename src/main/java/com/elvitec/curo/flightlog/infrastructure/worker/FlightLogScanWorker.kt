/*
 * A WorkManager job that imports DJI flight records while running as a foreground task with a
 * low-importance notification. It stops early without all-files access. When a trigger file is
 * still being written, it re-enqueues itself for the remaining settle delay instead of importing.
 * Otherwise it passes the trigger path and a device-dependent parallelism limit to the import use
 * case. Every outcome, including thrown errors, returns Result.success(), so WorkManager never
 * retries or backs off this work, and any deferral is carried only by the newly enqueued request.
 */
package com.elvitec.curo.flightlog.infrastructure.worker

import android.content.Context
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordSettle
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter
import com.elvitec.curo.flightlog.infrastructure.dji.FlightLogScanScheduler
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import timber.log.Timber

/**
 * WorkManager supplies the context and parameters through assisted injection, and Hilt provides
 * the import, storage, scanner and diagnostics dependencies.
 */
@androidx.hilt.work.HiltWorker
class FlightLogScanWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val processImport: ProcessDjiFlightLogImportUseCase,
    private val storageAccess: DjiFlightRecordStorageAccessPort,
    private val scanner: DjiFlightRecordScannerPort,
    private val pathDiagnosticsReporter: DjiFlightRecordPathDiagnosticsReporter,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Promotion to foreground happens before any check, so even runs that skip immediately
        // briefly post the import notification.
        setForeground(createForegroundInfo())

        if (!storageAccess.hasAllFilesAccess()) {
            Timber.tag(TAG).d("Skip scan — no all-files access")
            // A missing permission counts as success rather than failure, which stops WorkManager
            // from retrying until access is granted and a new request arrives.
            return Result.success()
        }

        val triggerPath = inputData.getString(KEY_TRIGGER_PATH)
        pathDiagnosticsReporter.reportAsync("worker_scan trigger=$triggerPath")

        // A null or blank path skips the settle check and reaches the import use case unchanged.
        if (!triggerPath.isNullOrBlank()) {
            // Null metadata, for example when the file cannot be read, falls through to importing.
            val meta = scanner.readFileMetadata(triggerPath)
            // File still being written: retry once it has settled instead of importing a partial log.
            if (meta != null && !meta.isWriteSettled()) {
                val remainingMs = DjiFlightRecordSettle.remainingSettleDelayMs(
                    meta.lastModifiedEpochMs,
                    meta.sizeBytes,
                )
                Timber.tag(TAG).d(
                    "Skip import — still writing path=%s remainingSettleMs=%s",
                    triggerPath,
                    remainingMs,
                )
                // The deferred import lives only in this new delayed request, because this run
                // ends with success and is not retried.
                FlightLogScanScheduler.enqueueImmediate(applicationContext, triggerPath, remainingMs)
                return Result.success()
            }
        }

        // Any exception from the import is logged and turned into success, so a failing scan is
        // not retried with backoff.
        return runCatching {
            val imported = processImport(
                triggerPath,
                DeviceSyncLimits.maxParallelImports(),
            ) { uri, error ->
                Timber.tag(TAG).w(error, "Import failed path=%s", uri)
            }
            Timber.tag(TAG).d("Import complete count=%s trigger=%s", imported, triggerPath)
            Result.success()
        }.getOrElse { error ->
            Timber.tag(TAG).w(error, "Flight log scan failed")
            Result.success()
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {
        // On API 26 and above a notification must have an existing channel, so the channel is
        // ensured before the notification is built.
        ensureNotificationChannel()
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_curo)
            .setContentTitle(applicationContext.getString(R.string.flight_log_import_notification_title))
            .setContentText(applicationContext.getString(R.string.flight_log_import_notification_body))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = ContextCompat.getSystemService(applicationContext, NotificationManager::class.java) ?: return
        // An existing channel is left as it is and is not created again.
        if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            applicationContext.getString(R.string.flight_log_import_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = applicationContext.getString(R.string.flight_log_import_notification_channel_desc)
        }
        manager.createNotificationChannel(channel)
    }

    companion object {
        /**
         * This key is public so that code building the worker's input data uses the same name that
         * doWork reads.
         */
        const val KEY_TRIGGER_PATH = "trigger_path"
        private const val TAG = "FlightLogScan"
        private const val NOTIFICATION_CHANNEL_ID = "flight_log_import"
        /**
         * The fixed ID means every run reuses the same notification slot.
         */
        private const val NOTIFICATION_ID = 2001
    }
}
