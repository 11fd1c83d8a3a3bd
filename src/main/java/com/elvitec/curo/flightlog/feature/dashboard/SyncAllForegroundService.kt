/*
 * Keeps a status-bar notification in step with a batch sync of flight logs while the service runs
 * in the foreground. Two inputs drive it. Companion helpers send intents, and onStartCommand maps
 * each action to entering the foreground, redrawing progress, showing a network wait, or stopping.
 * onCreate also collects the injected coordinator's progress and running flows. Both paths post
 * under the same notification id, so each post replaces the previous one, and both collectors
 * share one scope that onDestroy cancels.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.elvitec.curo.flightlog.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Foreground service that shows sync progress in the status bar while batch sync runs.
 */
@AndroidEntryPoint
class SyncAllForegroundService : Hilt_SyncAllForegroundService() {

    @Inject
    lateinit var batchSync: FlightLogBatchSyncCoordinator

    /**
     * A SupervisorJob keeps a failure in one collector from cancelling the other, while cancelling
     * the job itself in onDestroy ends both.
     */
    private val serviceJob = SupervisorJob()
    /**
     * Collection runs on the main thread, and immediate dispatch avoids reposting work when the
     * caller is already on it.
     */
    private val serviceScope = CoroutineScope(serviceJob + Dispatchers.Main.immediate)
    private var progressJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        progressJob = serviceScope.launch {
            // This collector posts progress and waiting-network states from the coordinator
            // alongside any intents from the companion helpers. A null value is skipped and leaves
            // the current notification unchanged.
            batchSync.batchProgress.collect { ui ->
                if (ui == null) return@collect
                if (ui.waitingNetwork) {
                    notificationManager()?.notify(
                        NOTIFICATION_ID,
                        buildWaitingNetworkNotification(ui.completed, ui.total),
                    )
                } else {
                    notificationManager()?.notify(
                        NOTIFICATION_ID,
                        buildNotification(ui.completed, ui.total, ui.overallFraction),
                    )
                }
            }
        }
        serviceScope.launch {
            // The running flow may report false before the batch begins. sawRunning keeps that
            // first false from ending the service, so only a true followed by a false stops it.
            batchSync.isBatchSyncing.collect { running ->
                if (running) {
                    sawRunning = true
                } else if (sawRunning) {
                    stopSyncForeground()
                    stopSelf()
                }
            }
        }
    }

    /** True after we observe an active batch (avoids stopping before work starts). */
    private var sawRunning: Boolean = false

    override fun onDestroy() {
        progressJob?.cancel()
        serviceJob.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or a missing extra gives a total of 0, which buildNotification then
        // shows as the raw synced count over 0.
        val total = intent?.getIntExtra(EXTRA_TOTAL, 0) ?: 0
        // Any other action, including a null intent, falls to the else branch, which enters the
        // foreground just as START does.
        when (intent?.action) {
            // This call answers the startForegroundService call in start, which on Android O and
            // later must be followed by startForeground within the system's time limit.
            ACTION_START -> startForeground(NOTIFICATION_ID, buildNotification(0, total, 0f))
            ACTION_UPDATE -> {
                val synced = intent.getIntExtra(EXTRA_SYNCED, 0)
                val progress = intent.getFloatExtra(EXTRA_PROGRESS, 0f)
                notificationManager()?.notify(NOTIFICATION_ID, buildNotification(synced, total, progress))
            }
            ACTION_WAITING_NETWORK -> {
                val synced = intent.getIntExtra(EXTRA_SYNCED, 0)
                notificationManager()?.notify(
                    NOTIFICATION_ID,
                    buildWaitingNetworkNotification(synced, total),
                )
            }
            // COMPLETE and STOP do the same teardown: they drop the foreground state, remove the
            // notification and end the service.
            ACTION_COMPLETE -> {
                stopSyncForeground()
                stopSelf()
            }
            ACTION_STOP -> {
                stopSyncForeground()
                stopSelf()
            }
            else -> startForeground(NOTIFICATION_ID, buildNotification(0, total, 0f))
        }
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        // Channels exist only from Android O. Creating a channel whose id already exists just
        // updates its name and description, so repeating this on each onCreate is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts the notification without sound, and the badge is turned off as
            // well.
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.sync_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = getString(R.string.sync_notification_channel_desc)
                setShowBadge(false)
            }
            notificationManager()?.createNotificationChannel(channel)
        }
    }

    /**
     * Returns null if the system service is unavailable, in which case each notify and channel
     * creation here is skipped.
     */
    private fun notificationManager(): NotificationManager? =
        ContextCompat.getSystemService(this, NotificationManager::class.java)

    private fun stopSyncForeground() {
        // The STOP_FOREGROUND_REMOVE constant exists only from Android N. The boolean overload
        // with true gives the same result on older versions: it leaves the foreground state and
        // removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

    /**
     * The bar always spans 0 to 100. Example: progress 0.456, total 20 and synced 8 give percent
     * 45 and a display of max(8, round(9.12)) = 9, shown as "9 / 20". A progress of 1.2 clamps to
     * 1, so the display shows the total. A total of 0 or less shows synced unchanged.
     */
    private fun buildNotification(synced: Int, total: Int, progress: Float): Notification {
        val clampedProgress = progress.coerceIn(0f, 1f)
        val percent = (clampedProgress * 100).toInt().coerceIn(0, 100)
        val syncedDisplay = if (total <= 0) {
            synced
        } else if (percent >= 100) {
            total
        } else {
            max(synced, (clampedProgress * total).roundToInt()).coerceIn(0, total)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sync)
            .setContentTitle(getString(R.string.sync_all_dialog_title))
            .setContentText("$syncedDisplay / $total")
            .setProgress(100, percent, false)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    /**
     * A max of 0 with indeterminate false removes the progress bar. The counts are shown exactly
     * as passed, with no clamping.
     */
    private fun buildWaitingNetworkNotification(synced: Int, total: Int): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_sync)
            .setContentTitle(getString(R.string.sync_notification_waiting_network))
            .setContentText("$synced / $total")
            .setProgress(0, 0, false)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .build()
    }

    companion object {
        private const val EXTRA_TOTAL = "total"
        private const val EXTRA_SYNCED = "synced"
        private const val EXTRA_PROGRESS = "progress"
        private const val ACTION_START = "START"
        private const val ACTION_UPDATE = "UPDATE"
        private const val ACTION_WAITING_NETWORK = "WAITING_NETWORK"
        private const val ACTION_COMPLETE = "COMPLETE"
        private const val ACTION_STOP = "STOP"

        /**
         * startForeground and every notify share NOTIFICATION_ID, so updates replace the
         * foreground notification instead of adding new ones.
         */
        const val CHANNEL_ID = "sync_all_flight_logs"
        const val NOTIFICATION_ID = 9001

        /**
         * On Android O and later, only this helper uses startForegroundService, and ACTION_START
         * meets its startForeground requirement.
         */
        fun start(context: Context, total: Int) {
            val intent = Intent(context, SyncAllForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_TOTAL, total)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun updateProgress(context: Context, synced: Int, total: Int, progress: Float) {
            val intent = Intent(context, SyncAllForegroundService::class.java).apply {
                action = ACTION_UPDATE
                putExtra(EXTRA_SYNCED, synced)
                putExtra(EXTRA_TOTAL, total)
                putExtra(EXTRA_PROGRESS, progress)
            }
            // The remaining helpers call plain startService, so their actions carry no
            // startForeground requirement.
            context.startService(intent)
        }

        fun complete(context: Context) {
            val intent = Intent(context, SyncAllForegroundService::class.java).apply {
                action = ACTION_COMPLETE
            }
            context.startService(intent)
        }

        fun waitingNetwork(context: Context, synced: Int, total: Int) {
            val intent = Intent(context, SyncAllForegroundService::class.java).apply {
                action = ACTION_WAITING_NETWORK
                putExtra(EXTRA_SYNCED, synced)
                putExtra(EXTRA_TOTAL, total)
            }
            context.startService(intent)
        }

        /**
         * Like complete, this leads to the same teardown in onStartCommand.
         */
        fun stop(context: Context) {
            val intent = Intent(context, SyncAllForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            context.startService(intent)
        }
    }
}
