package com.elvitec.curo.flightlog.feature.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase
import com.elvitec.curo.flightlog.feature.flightlogdetail.FlightLogDetailUiMapper
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumTrackPayloadCache
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Holds the open flight log detail and loads it from the parse cache, reusing finished results by
 * log id.
 */
class DashboardViewModel(
    private val appContext: Context,
    private val parseCacheRepository: FlightLogParseCacheRepository,
    private val ensureFlightLogParsedUseCase: EnsureFlightLogParsedUseCase,
) : ViewModel() {
    /** Detail of the open flight log, or null when none is open. */
    private val flightLogDetailState = MutableStateFlow<FlightLogDetailUi?>(null)

    /**
     * Keyed by log id and written only by a finished load whose state still belonged to that log,
     * so every entry has isLoading false.
     */
    private val flightLogDetailCache = mutableMapOf<String, FlightLogDetailUi>()

    private var flightLogDetailLoadJob: Job? = null
    private var mapPreloadJob: Job? = null

    fun openFlightLogDetail(item: RecentFlightLogUiItem) {
        mapPreloadJob?.cancel()
        val cached = flightLogDetailCache[item.id]
        // A cached detail is reused only if it finished loading and has at least two points, which
        // is the minimum for a drawable track.
        if (
            cached != null &&
            !cached.isLoading &&
            (cached.displayPathPoints.size >= 2 || cached.pathPoints.size >= 2)
        ) {
            flightLogDetailState.value = cached
            return
        }
        // The same log is already fully shown, so reloading would only repeat the work.
        val current = flightLogDetailState.value
        if (
            current != null &&
            current.logId == item.id &&
            !current.isLoading &&
            (current.displayPathPoints.size >= 2 || current.pathPoints.size >= 2)
        ) {
            return
        }
        flightLogDetailLoadJob?.cancel()
        val title = flightLogDetailTitle(item.filePath)
        // A path from the current or cached detail of the same log is kept so the track stays on
        // screen while the stats reload.
        val prevPath =
            when {
                current != null && current.logId == item.id -> current.pathPoints
                else -> flightLogDetailCache[item.id]?.pathPoints.orEmpty()
            }
        val prevDisplay =
            when {
                current != null && current.logId == item.id -> current.displayPathPoints
                else -> flightLogDetailCache[item.id]?.displayPathPoints.orEmpty()
            }
        // With a partial path shown, the screen is not put into the loading state; the stats show
        // a dash until the load finishes.
        val hasPartialPath = prevDisplay.size >= 2 || prevPath.size >= 2
        flightLogDetailState.value =
            FlightLogDetailUi(
                logId = item.id,
                title = title,
                pathPoints = prevPath,
                displayPathPoints = prevDisplay,
                recordedAtUtcText = "\u2014",
                durationText = "\u2014",
                distanceText = "\u2014",
                avgSpeedText = "\u2014",
                maxSpeedText = "\u2014",
                verticalClimbText = "\u2014",
                verticalDescentText = "\u2014",
                maxAltitudeText = "\u2014",
                droneModelText = "\u2014",
                serialNumberText = "\u2014",
                droneOwnerText = "\u2014",
                flownWithText = "\u2014",
                deviceText = "\u2014",
                sessionIdText = "\u2014",
                takeoffLocationText = "\u2014",
                maxDistanceText = "\u2014",
                photoCountText = "\u2014",
                videoDurationText = "\u2014",
                gpsSatelliteCountText = "\u2014",
                dataSourceLabel = "GPS",
                mapTrackPayloadJson = null,
                statusMessage = null,
                isLoading = !hasPartialPath,
            )
        val expectedLogId = item.id
        flightLogDetailLoadJob =
            viewModelScope.launch {
                try {
                    val logForParse =
                        parseCacheRepository.resolveFlightLogForParse(
                            logId = item.id,
                            filePath = item.filePath,
                            fallbackDetectedAtEpochMs = item.detectedAtEpochMs,
                            status = item.status,
                        )
                    when (val outcome = ensureFlightLogParsedUseCase.invoke(logForParse)) {
                        is FlightLogEnsureParsedOutcome.SkippedNoGps -> {
                            // Every state update in this job checks the log id, so a slower load
                            // can never overwrite another log's detail, and a closed (null) state
                            // stays null.
                            flightLogDetailState.update { state ->
                                state?.takeIf { it.logId == expectedLogId }?.copy(
                                    isLoading = false,
                                    statusMessage = appContext.getString(
                                        R.string.flight_log_skipped_no_gps,
                                        flightLogFileNameForUi(item.filePath),
                                    ),
                                ) ?: state
                            }
                            return@launch
                        }
                        is FlightLogEnsureParsedOutcome.NotAvailable -> {
                            flightLogDetailState.update { state ->
                                state?.takeIf { it.logId == expectedLogId }?.copy(
                                    isLoading = false,
                                    statusMessage = parseFailureMessage(outcome.reason),
                                ) ?: state
                            }
                            return@launch
                        }
                        is FlightLogEnsureParsedOutcome.Ready -> Unit
                    }
                    // Start time comes from the item, then the repository's map, then the parsed
                    // frames JSON, and falls back to the current time when all of these are
                    // missing.
                    val fallbackStartEpochMs =
                        item.startAtEpochMs
                            ?: parseCacheRepository.startEpochMsByLogId.value[item.id]
                            ?: parseCacheRepository.parseCache.value[item.id]
                                ?.let { row ->
                                    FramesJsonFlightAnalytics.extractStartEpochMsFromFramesJson(
                                        parseCacheRepository.loadFramesJson(row),
                                    )
                                }
                            ?: System.currentTimeMillis()
                    val snapshot =
                        withContext(Dispatchers.IO) {
                            loadFlightLogDetailSnapshot(logForParse, fallbackStartEpochMs)
                        }
                    val displayPath = buildDisplayPathPoints(snapshot.pathPoints)
                    // The map payload is only built for at least two display points, the same
                    // threshold used for a drawable track.
                    if (displayPath.size >= 2) {
                        CesiumTrackPayloadCache.buildOrGet(item.id, displayPath)
                    }
                    val detailUi =
                        FlightLogDetailUiMapper.toUi(
                            logId = item.id,
                            title = title,
                            snapshot = snapshot,
                            displayPathPoints = displayPath,
                        )
                    // The cache is written only when the state still shows this log, so a load
                    // that finishes after another log was opened or the detail was closed is
                    // dropped.
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId }?.let {
                            val next = detailUi.copy(isLoading = false)
                            flightLogDetailCache[expectedLogId] = next
                            next
                        } ?: state
                    }
                    // Preloads the map for the loaded track in the background.
                    viewModelScope.launch(Dispatchers.IO) {
                        preloadMapAfterFlightLog(
                            snapshot = snapshot,
                            item = item,
                            title = title,
                            displayPath = displayPath,
                            flightLogId = expectedLogId,
                        )
                    }
                } catch (cancellation: CancellationException) {
                    // Rethrown so cancellation still ends the coroutine instead of being reported
                    // as a load error by the catch below.
                    throw cancellation
                } catch (error: Throwable) {
                    Timber.tag("FlightLogDetail").w(error, "openFlightLogDetail failed logId=%s", item.id)
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId }?.copy(
                            isLoading = false,
                            statusMessage = error.message
                                ?: appContext.getString(R.string.flight_log_detail_error_unknown),
                        ) ?: state
                    }
                } finally {
                    // Runs on every exit, cancellation included, so a state left loading for this
                    // log cannot keep spinning.
                    flightLogDetailState.update { state ->
                        state?.takeIf { it.logId == expectedLogId && it.isLoading }?.copy(isLoading = false) ?: state
                    }
                }
            }
    }

    fun closeFlightLogDetail() {
        // After this, updates from the cancelled job find a null state and leave it unchanged.
        flightLogDetailLoadJob?.cancel()
        flightLogDetailLoadJob = null
        flightLogDetailState.value = null
    }

}
