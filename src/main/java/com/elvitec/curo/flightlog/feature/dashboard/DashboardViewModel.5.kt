package com.elvitec.curo.flightlog.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.feature.flightlogdetail.FlightLogDetailUiMapper
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumMapBackgroundLoader
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumTrackPayloadCache
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class DashboardViewModel : ViewModel() {
    private val parseCacheRepository = DependencyModule.parseCacheRepository
    private val loadFlightLogDetailUseCase = DependencyModule.loadFlightLogDetailUseCase
    private val djiStorageAccess = DependencyModule.djiStorageAccess
    private val flightLogImportCoordinator = DependencyModule.flightLogImportCoordinator
    private val appContext = DependencyModule.applicationContext
    private val flightLogDetailCache = FlightLogDetailMemoryCache
    private val djiStorageAccessState = MutableStateFlow(djiStorageAccess.hasAllFilesAccess())
    private val filesystemStatsState = MutableStateFlow<DjiFlightRecordStats?>(null)
    private val statsLastUpdatedEpochMsState = MutableStateFlow(0L)
    private val isRefreshingStatsState = MutableStateFlow(false)
    private val shownOfflineSyncWarning = AtomicBoolean(false)

    private suspend fun prefetchRecentFlightMap(
        recent: RecentFlightLogUiItem,
        preloadIntoWebView: Boolean,
    ) {
        val flightLog = parseCacheRepository.resolveFlightLogForParse(
            logId = recent.id,
            filePath = recent.filePath,
            detectedAtEpochMs = recent.detectedAtEpochMs,
            currentStatus = recent.status,
        )
        // Fall back to the start time parsed from the cached frames JSON.
        val startAtEpochMs = recent.startAtEpochMs
            ?: parseCacheRepository.startEpochMsByLogId.value[recent.id]
            ?: run {
                // This return leaves the whole prefetch, not just the run block, so nothing is
                // cached when there is no parse cache entry or no start time in its frames JSON.
                val parsed = parseCacheRepository.parseCache.value[recent.id] ?: return
                FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(
                    parseCacheRepository.loadFramesJson(parsed),
                ) ?: return
            }
        val snapshot = withContext(Dispatchers.IO) {
            loadFlightLogDetailUseCase.loadWithoutTerrain(
                item = flightLog,
                startAtEpochMs = startAtEpochMs,
            )
        }
        if (snapshot.pathPoints.size < 2) {
            return
        }
        val preparedPathPoints = buildDisplayPathPoints(snapshot.pathPoints)
        // Display preparation can drop points, so the two-point minimum for a track is checked
        // again.
        if (preparedPathPoints.size < 2) {
            return
        }
        CesiumTrackPayloadCache.buildOrGet(recent.id, preparedPathPoints)
        if (preloadIntoWebView) {
            CesiumMapBackgroundLoader.scheduleTrackPreload(
                recent.id,
                snapshot.pathPoints,
                preparedPathPoints,
            )
        }
        // The detail entry is stored last, only after a usable track payload exists, so a cached
        // detail always has its map track.
        flightLogDetailCache[recent.id] = FlightLogDetailUiMapper.toUi(
            recent.id,
            flightLogDetailTitle(recent.filePath),
            snapshot,
            preparedPathPoints,
        )
    }

    private fun refreshFilesystemStats() {
        viewModelScope.launch {
            beginStatsRefresh()
            try {
                val hasAccess = djiStorageAccess.hasAllFilesAccess()
                if (!hasAccess) {
                    // Stats are cleared when access is missing, so figures from an earlier grant
                    // are not left on screen.
                    filesystemStatsState.value = null
                    return@launch
                }
                val freshStats = withContext(Dispatchers.IO) {
                    loadFilesystemStats()
                }
                filesystemStatsState.value = freshStats
            } finally {
                // This runs on the no-access return, on failure and on cancellation too, so the
                // refreshing flag always clears and the timestamp records the attempt even when no
                // stats were loaded.
                finishStatsRefresh()
            }
        }
    }

    private fun beginStatsRefresh() {
        isRefreshingStatsState.value = true
    }

    private fun finishStatsRefresh() {
        statsLastUpdatedEpochMsState.value = System.currentTimeMillis()
        isRefreshingStatsState.value = false
    }

    private fun FlightLogItem.flightLocalDate(zoneId: ZoneId): LocalDate {
        // A date from the record path wins; detectedAt in the given zone is the fallback.
        return DjiPilot2FlightRecordPaths.flightLocalDateFromPath(filePath)
            ?: detectedAt.atZone(zoneId).toLocalDate()
    }

    fun refreshStorageAccess() {
        val granted = djiStorageAccess.hasAllFilesAccess()
        djiStorageAccessState.value = granted
        val hasNetwork = appContext.isValidatedInternetConnected()
        // compareAndSet lets the offline warning show at most once per ViewModel, however often
        // access is rechecked.
        if (!hasNetwork && shownOfflineSyncWarning.compareAndSet(false, true)) {
            showSyncOfflineUnavailableNotification()
        }
        // Import and stats need file access, so they start only once it is granted.
        if (granted) {
            flightLogImportCoordinator.onStorageAccessGranted()
            refreshFilesystemStats()
            importDjiFlightLogsNow()
        }
    }

}
