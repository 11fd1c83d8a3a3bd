package com.elvitec.curo.flightlog.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class DashboardViewModel : ViewModel() {
    val state: StateFlow<DashboardUiState>

    private val flightLogDetailCache = mutableMapOf<String, FlightLogDetailUi>()
    private var mapPreloadJob: Job? = null
    private var mapPreloadSignature: List<String>? = null

    private companion object

    // Preloads the maps of up to three parsed recent logs; skips the work when the same
    // set is already loading or every path is already cached.
    private fun scheduleRecentFlightMapPreload(dashboard: DashboardUiState) {
        if (dashboard.isBatchSyncing || dashboard.isReadingFlightFiles || dashboard.flightLogDetail != null) {
            // Reading flight files leaves a running preload alone, while batch sync or an open
            // detail cancels it.
            if (dashboard.flightLogDetail != null || dashboard.isBatchSyncing) {
                mapPreloadJob?.cancel()
            }
            return
        }

        val targets = dashboard.recentLogs
            .filter { it.id in dashboard.parsedFlightLogIds }
            .take(3)
        if (targets.isEmpty()) return

        // Start time is part of the key, so a changed start restarts the preload; a missing time
        // counts as -1.
        val signature = targets.map { "${it.id}:${it.startAtEpochMs ?: -1L}" }
        val fullyCached = targets.all { recent ->
            val detail = flightLogDetailCache[recent.id]
            (detail?.displayPathPoints?.size ?: 0) >= 2
        }
        // Rerun only when the target set changes, or when the earlier job ended without caching
        // every path.
        if (signature == mapPreloadSignature && (mapPreloadJob?.isActive == true || fullyCached)) return
        mapPreloadSignature = signature
        mapPreloadJob?.cancel()

        mapPreloadJob = viewModelScope.launch {
            try {
                prefetchRecentFlightMaps(targets)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.tag("CesiumMapPreload").w(e, "Recent map preload failed")
            }
        }
    }

    // Only the first map is preloaded into the web view.
    private suspend fun prefetchRecentFlightMaps(recents: List<RecentFlightLogUiItem>) {
        recents.forEachIndexed { index, recent ->
            try {
                prefetchRecentFlightMap(recent, preloadIntoWebView = index == 0)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.tag("CesiumMapPreload").w(e, "Map preload failed logId=%s", recent.id)
            }
        }
    }

}
