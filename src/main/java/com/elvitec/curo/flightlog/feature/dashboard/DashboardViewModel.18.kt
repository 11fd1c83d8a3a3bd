package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.elvitec.curo.flightlog.domain.dji.DjiFlightRecordSettle
import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.observeNetworkConnected
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

class DashboardViewModel(context: Context) : ViewModel() {
    companion object {
        private const val TAG = "SyncAll"
    }

    private data class PilotSyncTarget(
        val assigned: AssignedPilot,
        val matchedPilotAtFlightStart: Boolean
    )

    /**
     * Only the application context is kept, so the ViewModel never holds an Activity past its
     * lifecycle.
     */
    private val appContext = context.applicationContext

    /** Chờ có mạng mới dùng tiếp bước sync. */
    private suspend fun awaitNetworkConnected() {
        // Already connected means no wait and no logging.
        if (appContext.isValidatedInternetConnected()) return
        Timber.tag(TAG).d("Mat mang — dang doi ket noi lai...")
        // Suspends until the flow emits true; if the flow completes without ever emitting true,
        // first throws NoSuchElementException.
        appContext.observeNetworkConnected()
            .first { it }
        Timber.tag(TAG).d("Da co mang — tiep tuc sync")
    }

    private fun isFlightRecordTxtWriteSettled(filePath: String): Boolean {
        val file = File(filePath)
        // A missing path or a directory counts as not settled, so the caller treats the record as
        // still being written.
        if (!file.isFile) return false
        val lastModified = file.lastModified()
        val length = file.length()
        return DjiFlightRecordSettle.isWriteSettled(lastModified, length)
    }

    /**
     * `displayTimeFlightPathPoint` ở worker thread.
     */
    private suspend fun buildDisplayPathPoints(points: List<FlightPathPoint>): List<FlightPathPoint> =
        withContext(Dispatchers.Default) {
            points.displayTimeFlightPathPoints()
        }

    /**
     * Giữ nguyên tất cả local logs.
     */
    internal fun dashboardLogsForUi(allLogs: List<FlightLogItem>): List<FlightLogItem> = allLogs
}
