/*
 * Queues runs of FlightLogScanWorker with WorkManager under two fixed unique names, one for the
 * periodic scan and one for one-time scans, so repeated calls do not stack duplicate scans. The
 * periodic scan waits for the battery not to be low, while one-time scans have no constraints and
 * may carry the path that triggered them.
 */
package com.elvitec.curo.flightlog.infrastructure.dji

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker
import java.util.concurrent.TimeUnit

/**
 * Schedules periodic and immediate DJI flight-log scans via [FlightLogScanWorker].
 */
object FlightLogScanScheduler {
    private const val PERIODIC_WORK_NAME = "dji_flight_log_scan_periodic"
    private const val ONE_TIME_WORK_NAME = "dji_flight_log_scan_once"

    /**
     * Creates a periodic scan task that runs while the device battery is not low.
     */
    fun schedulePeriodic(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiresBatteryNotLow(true)
            .build()
        // 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
        val work = PeriodicWorkRequest.Builder(
            FlightLogScanWorker::class.java,
            15,
            TimeUnit.MINUTES,
        ).setConstraints(constraints).build()

        // KEEP leaves an already scheduled periodic scan untouched, so calling this on every start
        // neither resets its timer nor applies changed constraints.
        WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            work,
        )
    }

    /**
     * Creates a one-time scan task, optionally triggered by a changed path and delayed.
     */
    fun enqueueImmediate(context: Context, triggerPath: String? = null, delayMs: Long = 0L) {
        val builder = OneTimeWorkRequest.Builder(FlightLogScanWorker::class.java)
            .setInputData(
                workDataOf("trigger_path" to triggerPath),
            )
        // A delay of zero or less leaves the request to run as soon as WorkManager allows.
        if (delayMs > 0) builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
        val work = builder.build()

        // APPEND_OR_REPLACE chains this request after a pending or running scan of the same name,
        // so one-time scans run one after another; if that existing chain has failed or been
        // cancelled, it is replaced instead.
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            ONE_TIME_WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            work,
        )
    }
}
