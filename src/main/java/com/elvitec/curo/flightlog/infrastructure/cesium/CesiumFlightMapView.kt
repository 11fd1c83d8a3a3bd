/*
 * Shows a flight track on a CesiumJS globe hosted in an Android WebView, or hands every argument
 * to the native OpenGL map when that path is selected. Compose state keyed by contentKey moves
 * from LoadingViewer to LoadingTrack to Ready, or to Error, driven by bridge callbacks from the
 * page, JavaScript probes and a timeout fallback. The track is turned into a JSON payload,
 * Base64-encoded and passed to window.CuroFlightViewer through evaluateJavascript. A progress
 * value that only rises, nudged upward by an estimator between real milestones, feeds the loading
 * overlay and the caller. WebViews are reused through CesiumFlightMapWebViewCache, which also
 * remembers which payload hash each contentKey already has loaded.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.os.Build
import android.util.Base64
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.mission.FlightPathDisplayPoints
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroLinearProgressBar
import com.elvitec.curo.flightlog.infrastructure.native3d.NativeFlightMapView
import com.elvitec.curo.flightlog.infrastructure.native3d.usesNativeOpenGlFlightMap
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Time a loading phase may last before the timeout effect forces a reveal or reports an error, on
 * API 23 and newer.
 */
private const val CESIUM_LOADING_TIMEOUT_MS = 5_000L

/** Longer loading timeout for API 22 and older WebViews. */
private const val CESIUM_LOADING_TIMEOUT_API22_MS = 25_000L
/**
 * Evaluates to true only when the Cesium global exists and the page's viewer object reports itself
 * ready; any missing piece yields false rather than a script error.
 */
private const val JS_PROBE_VIEWER_READY =
    "(function(){ return !!(typeof Cesium !== 'undefined' && window.CuroFlightViewer && window.CuroFlightViewer.isReady && window.CuroFlightViewer.isReady()); })();"
/**
 * Upper bound for one probe round-trip in evaluateJavascriptTrue; past it the probe yields null
 * instead of a boolean.
 */
private const val JS_PROBE_TIMEOUT_MS = 800L
/**
 * Like the command scripts below, this checks that the viewer object and its method exist first,
 * so sending it before the page script has loaded does nothing.
 */
private const val JS_PREPARE_FOR_ATTACH =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.prepareForAttach) { window.CuroFlightViewer.prepareForAttach(); } })();"

private const val JS_RESIZE_VIEWER =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.resize) { window.CuroFlightViewer.resize(); } })();"

/**
 * Makes the map container visible directly, without going through the viewer object.
 */
private const val JS_SHOW_MAP_CONTAINER =
    "(function(){ var el = document.getElementById('cesiumContainer'); if (el) el.style.visibility = 'visible'; })();"

/**
 * Asks the viewer to force its reveal, tagged with the reason 'android_timeout'; if the viewer has
 * no such method, it falls back to making the container visible.
 */
private const val JS_FORCE_REVEAL_MAP =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.forceRevealMap) { window.CuroFlightViewer.forceRevealMap('android_timeout'); } else { var el = document.getElementById('cesiumContainer'); if (el) el.style.visibility = 'visible'; } })();"

private const val JS_FLY_HOME =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.flyHome) { window.CuroFlightViewer.flyHome(); } })();"

private const val JS_ZOOM_IN =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.zoomIn) { window.CuroFlightViewer.zoomIn(); } })();"

private const val JS_ZOOM_OUT =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.zoomOut) { window.CuroFlightViewer.zoomOut(); } })();"

private const val JS_TOGGLE_MAP_MODE =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.toggleMapMode) { window.CuroFlightViewer.toggleMapMode(); } })();"

private const val JS_RESET_HEADING_NORTH =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.resetHeadingNorth) { window.CuroFlightViewer.resetHeadingNorth(); } })();"

private const val JS_FINISH_MAP_REVEAL =
    "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.finishMapReveal) { window.CuroFlightViewer.finishMapReveal(); } })();"

/**
 * Makes a value safe inside a single-quoted JavaScript literal. Backslashes are doubled first so
 * the backslashes added before quotes are not doubled again; for example a'b\c becomes a\'b\\c.
 */
private fun escapeJsString(value: String): String =
    value.replace("\\", "\\\\").replace("'", "\\'")

/**
 * Builds a probe that is true only when the page says the track for this id is ready; the id is
 * escaped because it is spliced into a quoted literal.
 */
private fun jsProbeTrackReadyForTrack(trackId: String): String =
    """
        (function(){
          return !!(
            window.CuroFlightViewer &&
            window.CuroFlightViewer.isTrackReadyForTrack &&
            window.CuroFlightViewer.isTrackReadyForTrack('${escapeJsString(trackId)}')
          );
        })();
        """.trimIndent()

/**
 * The payload arrives as Base64 so it can sit inside a single-quoted literal with no quotes or
 * line breaks; atob decodes it in the page before it is handed to loadTrackPayload with the
 * escaped content key.
 */
private fun buildLoadTrackPayloadScript(encodedPayload: String, contentKey: String): String =
    """
        (function() {
          if (!window.CuroFlightViewer || !window.CuroFlightViewer.loadTrackPayload) return;
          var json = atob('$encodedPayload');
          window.CuroFlightViewer.loadTrackPayload(json, '${escapeJsString(contentKey)}');
        })();
        """.trimIndent()

/**
 * Clamps to 0..1 and always prints with a dot decimal separator, since a locale comma would break
 * the JavaScript call; 0.5 becomes 0.500000 and 1.3 becomes 1.000000.
 */
private fun formatProgressJs(progress: Float): String =
    String.format(java.util.Locale.US, "%.6f", progress.coerceIn(0f, 1f))

/**
 * Sends the play or pause flag and position to the viewer in a single call, so the page gets both
 * together.
 */
private fun applyPlaybackToWebView(
    webView: WebView,
    isPlaying: Boolean,
    progress: Float,
) {
    val progressJs = formatProgressJs(progress)
    val playingJs = if (isPlaying) "true" else "false"
    CesiumFlightMapDebug.log("setPlaybackPlaying playing=$isPlaying progress=$progressJs")
    webView.evaluateJavascript(
        """
        (function() {
          if (window.CuroFlightViewer && window.CuroFlightViewer.setPlaybackPlaying) {
            window.CuroFlightViewer.setPlaybackPlaying($playingJs, $progressJs);
          }
        })();
        """.trimIndent(),
        null,
    )
}

/**
 * Runs a script and resumes with true only when the JSON result is exactly "true"; any other
 * result gives false. Returns null when no answer comes within timeoutMs, so callers can tell a
 * timeout from a real false. The isCompleted check stops a late callback from resuming a
 * continuation that the timeout has already cancelled.
 */
private suspend fun WebView.evaluateJavascriptTrue(
    script: String,
    timeoutMs: Long = JS_PROBE_TIMEOUT_MS,
): Boolean? {
    return withTimeoutOrNull(timeoutMs) {
        suspendCancellableCoroutine { continuation ->
            evaluateJavascript(script) { value ->
                if (!continuation.isCompleted) {
                    continuation.resume(value == "true")
                }
            }
        }
    }
}

/**
 * Polls every 16 ms until the supplier returns a view or the wait budget runs out; with the 3000
 * ms default that is at most 188 polls, and the result is null if the view never appears.
 */
private suspend fun awaitWebView(
    getWebView: () -> WebView?,
    timeoutMs: Long = 3_000L,
): WebView? {
    var waited = 0L
    while (getWebView() == null && waited < timeoutMs) {
        delay(16)
        waited += 16
    }
    return getWebView()
}

/**
 * API levels below M (23), that is API 22 and older, get the longer 25 s budget; newer levels get
 * 5 s.
 */
private fun cesiumLoadingTimeoutMs(): Long =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        CESIUM_LOADING_TIMEOUT_API22_MS
    } else {
        CESIUM_LOADING_TIMEOUT_MS
    }

/**
 * Milestone values on the 0..1 progress scale; the estimator below never pushes past the next
 * milestone, so real events always move the bar forward.
 */
private const val TRACK_ENTITIES_READY_PROGRESS = 0.78f
private const val MAP_REVEAL_STARTED_PROGRESS = 0.82f
private const val PROGRESS_ESTIMATE_INTERVAL_MS = 120L
private const val PROGRESS_ESTIMATE_STEP = 0.006f
private const val PROGRESS_ESTIMATE_CAP = 0.97f
/**
 * Picks how far the estimator may creep, given where progress stands. Examples: LoadingViewer at
 * 0.20 caps at 0.38; 0.45 caps at 0.52; 0.53 caps at 0.56; 0.70 caps at 0.90; 0.82 or more caps at
 * 0.97. The first branch applies only while the viewer is still loading; once the state is
 * LoadingTrack, a value below 0.36 falls to the 0.52 cap.
 */
private fun estimateProgressCap(
    loadState: androidx.compose.runtime.MutableState<CesiumFlightMapLoadState>,
    loadProgress: androidx.compose.runtime.MutableFloatState,
): Float = when {
    loadState.value == CesiumFlightMapLoadState.LoadingViewer &&
        loadProgress.floatValue < 0.36f -> 0.38f
    loadProgress.floatValue < 0.5f -> 0.52f
    loadProgress.floatValue < 0.55f -> 0.56f
    loadProgress.floatValue < MAP_REVEAL_STARTED_PROGRESS -> 0.90f
    else -> PROGRESS_ESTIMATE_CAP
}

/**
 * Progress for JS track phases; tile progress is never reported below TILE_LOAD_PROGRESS_START.
 */
private const val TRACK_LOAD_STARTED_PROGRESS = 0.58f
private const val TRACK_PAYLOAD_PARSED_PROGRESS = 0.68f
private const val TILE_LOAD_PROGRESS_START = 0.55f

/**
 * Records the payload hash as loaded for this key before asking the page to finish its reveal, so
 * a later run with the same payload is treated as a reuse and is not sent again.
 */
private fun requestImageryReveal(
    webView: WebView,
    contentKey: String,
    payloadHash: Int,
) {
    CesiumFlightMapWebViewCache.markTrackPayloadLoaded(contentKey, payloadHash)
    webView.evaluateJavascript(JS_FINISH_MAP_REVEAL, null)
}

/**
 * Keeps progress from moving backwards: a value is stored, forwarded and logged only when it is at
 * least the current one. For example, with progress at 0.58, a late 0.42 from payload building is
 * dropped, while 1.0 is always taken.
 */
private fun reportProgress(
    contentKey: String,
    loadProgress: androidx.compose.runtime.MutableFloatState,
    onLoadProgress: State<(Float) -> Unit>,
    value: Float,
    source: String = "android",
) {
    val clamped = value.coerceIn(0f, 1f)
    if (clamped >= loadProgress.floatValue || clamped >= 1f) {
        loadProgress.floatValue = clamped
        onLoadProgress.value(clamped)
        CesiumMapLoadLogger.progress(contentKey, clamped, source)
    }
}

/** CesiumJS flight map hosted in a WebView, or the native OpenGL map where that is in use. */
@Composable
fun CesiumFlightMapView(
    pathPoints: List<FlightPathPoint>,
    displayPoints: List<FlightPathPoint> = emptyList(),
    cameraCommands: FlightMapCameraCommands,
    contentKey: String,
    playbackProgress: Float,
    isPlaybackPlaying: Boolean,
    onPlaybackProgressFromMap: (Float) -> Unit,
    onPlaybackFinishedFromMap: () -> Unit,
    onMapReady: () -> Unit = {},
    onMapLoading: () -> Unit = {},
    onMapFailed: () -> Unit = {},
    onLoadProgress: (Float) -> Unit = {},
    showLoadingOverlay: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // The native map takes every argument, and the WebView path below is skipped entirely.
    if (usesNativeOpenGlFlightMap()) {
        NativeFlightMapView(
            pathPoints = pathPoints,
            displayPoints = displayPoints,
            cameraCommands = cameraCommands,
            contentKey = contentKey,
            playbackProgress = playbackProgress,
            isPlaybackPlaying = isPlaybackPlaying,
            onPlaybackProgressFromMap = onPlaybackProgressFromMap,
            onPlaybackFinishedFromMap = onPlaybackFinishedFromMap,
            onMapReady = onMapReady,
            onMapLoading = onMapLoading,
            onMapFailed = onMapFailed,
            onLoadProgress = onLoadProgress,
            showLoadingOverlay = showLoadingOverlay,
            modifier = modifier,
        )
        return
    }
    val context = LocalContext.current
    // Runs once per composition entry to warm the drone model cache with the application context,
    // so the page can ask for the model without waiting.
    LaunchedEffect(Unit) {
        CesiumDroneModelCache.get(context.applicationContext)
    }
    // Not keyed by contentKey: the same holder outlives key changes and is cleared in the mount
    // effect's onDispose; the states below it reset for each new key.
    val webView = remember { mutableStateOf<WebView?>(null) }
    val viewerReady = remember(contentKey) { mutableStateOf(false) }
    val trackLoaded = remember(contentKey) { mutableStateOf(false) }
    val loadState = remember(contentKey) { mutableStateOf(CesiumFlightMapLoadState.LoadingViewer) }
    // Starts at 0.05 so the bar is not empty; session_start reports the same value, which the >=
    // rule in reportProgress lets through.
    val loadProgress = remember(contentKey) { mutableFloatStateOf(0.05f) }
    // Hash of the payload last dispatched for this key, read by onTrackLoaded to record what the
    // page holds.
    val trackPayloadHash = remember(contentKey) { mutableIntStateOf(0) }
    val touchTracker = remember(contentKey) { CesiumMapTouchTracker() }
    val isReady = loadState.value == CesiumFlightMapLoadState.Ready
    // Camera command lambdas read this instead of the state directly, so they always target
    // whichever WebView is current.
    val currentWebView = rememberUpdatedState(webView.value)

    // Installs camera commands that forward to the viewer while this composable is in composition
    // and clears them on dispose. toggleMapMode flips the local 2D/3D flag before sending the
    // toggle, and the page's onMapMode callback can correct it later.
    DisposableEffect(cameraCommands) {
        cameraCommands.apply {
            zoomIn = { currentWebView.value?.evaluateJavascript(JS_ZOOM_IN, null) }
            zoomOut = { currentWebView.value?.evaluateJavascript(JS_ZOOM_OUT, null) }
            toggleMapMode = {
                applyMapMode(!isMap3D)
                currentWebView.value?.evaluateJavascript(JS_TOGGLE_MAP_MODE, null)
            }
            flyHome = { currentWebView.value?.evaluateJavascript(JS_FLY_HOME, null) }
            resetHeadingNorth = { currentWebView.value?.evaluateJavascript(JS_RESET_HEADING_NORTH, null) }
            mapModeAvailable = true
            compassAvailable = true
        }
        onDispose { cameraCommands.clear() }
    }

    // Probes let long-lived bridge callbacks and effects read the latest arguments without
    // restarting on each change.
    val playingProbe = rememberUpdatedState(isPlaybackPlaying)
    val progressProbe = rememberUpdatedState(playbackProgress)
    val onMapReadyProbe = rememberUpdatedState(onMapReady)
    val onMapLoadingProbe = rememberUpdatedState(onMapLoading)
    val onMapFailedProbe = rememberUpdatedState(onMapFailed)
    val onLoadProgressProbe = rememberUpdatedState(onLoadProgress)
    // Uses the caller's display points when there are at least two; otherwise derives them from
    // the raw path. Recomputed only when either list changes.
    val resolvedDisplayPoints = remember(displayPoints, pathPoints) {
        if (displayPoints.size >= 2) {
            displayPoints
        } else {
            FlightPathDisplayPoints.forCesium(pathPoints)
        }
    }
    val trackPayloadJson = remember(contentKey) { mutableStateOf("") }
    // Progress estimator: while a loading state holds, it adds 0.006 every 120 ms up to the
    // current cap. From 0.05 with a 0.38 cap that takes 55 steps, about 6.6 s. The effect restarts
    // on each state change and stops once the state is Ready or Error.
    LaunchedEffect(loadState.value, contentKey) {
        val loading = loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
            loadState.value == CesiumFlightMapLoadState.LoadingTrack
        if (!loading) return@LaunchedEffect
        delay(PROGRESS_ESTIMATE_INTERVAL_MS)
        while (true) {
            val cap = estimateProgressCap(loadState, loadProgress)
            if (loadProgress.floatValue < cap) {
                reportProgress(
                    contentKey,
                    loadProgress,
                    onLoadProgressProbe,
                    (loadProgress.floatValue + PROGRESS_ESTIMATE_STEP).coerceAtMost(cap),
                    "estimate",
                )
            }
            val stillLoading = loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
                loadState.value == CesiumFlightMapLoadState.LoadingTrack
            if (!stillLoading) break
            delay(PROGRESS_ESTIMATE_INTERVAL_MS)
        }
    }

    // Starts a logging session for each key and tells the caller loading began.
    LaunchedEffect(contentKey) {
        CesiumMapLoadLogger.sessionStart(contentKey)
        onMapLoadingProbe.value()
        reportProgress(contentKey, loadProgress, onLoadProgressProbe, 0.05f, "session_start")
    }

    // Builds or fetches the cached payload for this key and its points; a blank result leaves
    // progress at 0.12, and the dispatch effect waits for a payload that is not blank.
    LaunchedEffect(resolvedDisplayPoints, contentKey) {
        reportProgress(contentKey, loadProgress, onLoadProgressProbe, 0.12f)
        trackPayloadJson.value = CesiumTrackPayloadCache.buildOrGet(contentKey, resolvedDisplayPoints)
        if (trackPayloadJson.value.isNotBlank()) {
            reportProgress(contentKey, loadProgress, onLoadProgressProbe, 0.42f)
        }
    }

    // Watchdog: each change of loadState restarts it, so every loading phase gets the full budget.
    // At expiry, a missing WebView or a viewer that never became ready is an error. Otherwise the
    // map is force-revealed, and if the state is still loading 600 ms later, it is declared Ready
    // with progress 1 so the user sees the map anyway.
    LaunchedEffect(loadState.value, contentKey) {
        val inProgress = loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
            loadState.value == CesiumFlightMapLoadState.LoadingTrack
        if (!inProgress) return@LaunchedEffect
        delay(cesiumLoadingTimeoutMs())
        val stillLoading = loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
            loadState.value == CesiumFlightMapLoadState.LoadingTrack
        if (!stillLoading) return@LaunchedEffect

        CesiumMapLoadLogger.phase(
            contentKey,
            "android_timeout",
            "loadState=${loadState.value} trackLoaded=${trackLoaded.value} progress=${loadProgress.floatValue}",
        )

        val view = webView.value
        if (view == null) {
            CesiumMapLoadLogger.phase(contentKey, "android_timeout_no_webview")
            CesiumFlightMapDebug.logError("Cesium WebView missing at timeout")
            loadState.value = CesiumFlightMapLoadState.Error
            onMapFailedProbe.value()
            return@LaunchedEffect
        }
        // Both the local flag and the cache are checked, because a reused WebView can be ready
        // before any callback has fired for this key.
        if (!viewerReady.value && !CesiumFlightMapWebViewCache.isReady(view)) {
            CesiumMapLoadLogger.phase(contentKey, "android_timeout_no_viewer")
            CesiumFlightMapDebug.logError("Cesium viewer never became ready")
            loadState.value = CesiumFlightMapLoadState.Error
            onMapFailedProbe.value()
            return@LaunchedEffect
        }

        view.evaluateJavascript(JS_FORCE_REVEAL_MAP, null)
        delay(600)
        val stillNotReady = loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
            loadState.value == CesiumFlightMapLoadState.LoadingTrack
        if (stillNotReady) {
            CesiumMapLoadLogger.phase(contentKey, "android_timeout_fallback_local")
            view.evaluateJavascript(JS_SHOW_MAP_CONTAINER, null)
            trackLoaded.value = true
            loadState.value = CesiumFlightMapLoadState.Ready
            reportProgress(contentKey, loadProgress, onLoadProgressProbe, 1f, "android_timeout_fallback")
            onMapReadyProbe.value()
        }
    }

    // One callbacks holder per key; the bridge forwards into its fields, so reassigning them here
    // takes effect without rebuilding the bridge.
    val callbacks = remember(contentKey) {
        CesiumMapBridgeCallbacks()
    }
    // Reassigned after every successful composition so the callbacks capture the current
    // arguments, such as the latest onPlaybackProgressFromMap.
    SideEffect {
        // Moves LoadingViewer to LoadingTrack but never downgrades Ready or Error, since a reused
        // viewer may report readiness again.
        callbacks.onViewerReady = {
            webView.value?.let { CesiumFlightMapWebViewCache.markReady(it) }
            viewerReady.value = true
            reportProgress(contentKey, loadProgress, onLoadProgressProbe, 0.36f)
            if (loadState.value == CesiumFlightMapLoadState.LoadingViewer) {
                loadState.value = CesiumFlightMapLoadState.LoadingTrack
            }
            CesiumMapLoadLogger.phase(contentKey, "viewer_ready")
            CesiumFlightMapDebug.log("bridge.onViewerReady")
        }
        // Final step of loading: marks Ready, records the dispatched hash in the cache, pushes the
        // current play state and position to the viewer, and reports 1.
        callbacks.onTrackLoaded = {
            trackLoaded.value = true
            loadState.value = CesiumFlightMapLoadState.Ready
            CesiumFlightMapWebViewCache.markTrackPayloadLoaded(contentKey, trackPayloadHash.intValue)
            webView.value?.let { view ->
                applyPlaybackToWebView(view, playingProbe.value, progressProbe.value)
            }
            reportProgress(contentKey, loadProgress, onLoadProgressProbe, 1f, "track_loaded")
            onMapReadyProbe.value()
            CesiumMapLoadLogger.phase(contentKey, "map_ready")
            CesiumFlightMapDebug.log("bridge.onTrackLoaded")
        }
        // Any viewer error ends loading in Error; the overlay hides, and the watchdog stops
        // because the state is no longer a loading one.
        callbacks.onError = { message ->
            trackLoaded.value = false
            CesiumFlightMapDebug.logError("Viewer error: $message")
            loadState.value = CesiumFlightMapLoadState.Error
            onMapFailedProbe.value()
        }
        // Playback reports from the page go straight to the caller without touching load state.
        callbacks.onPlaybackProgress = { progress ->
            onPlaybackProgressFromMap(progress)
        }
        callbacks.onPlaybackFinished = {
            onPlaybackFinishedFromMap()
        }
        // Tile progress counts only while loading and is clamped to 0.55..0.98, so 0.2 reports
        // 0.55 and 1.0 reports 0.98, leaving 1 for the track-loaded step.
        callbacks.onTileLoadProgress = { tileProgress ->
            if (loadState.value != CesiumFlightMapLoadState.Ready &&
                (loadState.value == CesiumFlightMapLoadState.LoadingViewer ||
                    loadState.value == CesiumFlightMapLoadState.LoadingTrack)
            ) {
                reportProgress(
                    contentKey,
                    loadProgress,
                    onLoadProgressProbe,
                    tileProgress.coerceIn(TILE_LOAD_PROGRESS_START, 0.98f),
                    source = "tiles",
                )
            }
        }
        // Both flags are inverted before they are passed to applyZoomLimits.
        callbacks.onZoomLimits = { minZoom, maxZoom ->
            cameraCommands.applyZoomLimits(!minZoom, !maxZoom)
        }
        callbacks.onMapMode = { is3d ->
            cameraCommands.applyMapMode(is3d)
        }
        callbacks.onCameraHeading = { heading ->
            cameraCommands.applyCompassHeading(heading)
        }
        // Messages have the form name or name|detail; the part before the first '|' picks the
        // case. Each track phase raises progress to its milestone unless already Ready;
        // reveal_show and force_reveal finish loading through onTrackLoaded. For camera_heading,
        // the part after '|' must parse as an Int, so "camera_heading|90" sets the compass to 90
        // and text that is not a number is ignored.
        callbacks.onLoadPhase = { message ->
            CesiumMapLoadLogger.jsPhase(contentKey, message)
            when (message.substringBefore('|')) {
                "track_dispatch_enter" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        reportProgress(
                            contentKey,
                            loadProgress,
                            onLoadProgressProbe,
                            0.5f,
                            "js_track_dispatch_enter",
                        )
                    }
                "track_load_start" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        reportProgress(
                            contentKey,
                            loadProgress,
                            onLoadProgressProbe,
                            TRACK_LOAD_STARTED_PROGRESS,
                            "js_track_load_start",
                        )
                    }
                "track_payload_parsed" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        reportProgress(
                            contentKey,
                            loadProgress,
                            onLoadProgressProbe,
                            TRACK_PAYLOAD_PARSED_PROGRESS,
                            "js_track_payload_parsed",
                        )
                    }
                "track_entities_ready" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        reportProgress(
                            contentKey,
                            loadProgress,
                            onLoadProgressProbe,
                            TRACK_ENTITIES_READY_PROGRESS,
                            "js_track_entities_ready",
                        )
                    }
                "reveal_start" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        reportProgress(
                            contentKey,
                            loadProgress,
                            onLoadProgressProbe,
                            MAP_REVEAL_STARTED_PROGRESS,
                            "js_reveal_start",
                        )
                    }
                "reveal_show", "force_reveal" ->
                    if (loadState.value != CesiumFlightMapLoadState.Ready) {
                        callbacks.onTrackLoaded()
                    }
                "camera_heading" ->
                    message.substringAfter('|').toIntOrNull()?.let { heading ->
                        cameraCommands.applyCompassHeading(heading)
                    }
            }
        }
    }
    // Built once per key; each argument forwards to the matching callbacks field at call time.
    val bridge = remember(contentKey) {
        CesiumFlightMapBridge(
            { callbacks.onViewerReady() },
            { callbacks.onTrackLoaded() },
            { message -> callbacks.onError(message) },
            { progress -> callbacks.onPlaybackProgress(progress) },
            { callbacks.onPlaybackFinished() },
            { tileProgress -> callbacks.onTileLoadProgress(tileProgress) },
            { phase -> callbacks.onLoadPhase(phase) },
            { minZoom, maxZoom -> callbacks.onZoomLimits(minZoom, maxZoom) },
            { is3d -> callbacks.onMapMode(is3d) },
            { heading -> callbacks.onCameraHeading(heading) },
        )
    }
    // On leaving a key: a WebView still attached to a window is kept as is and only its flags
    // reset; a detached view with a ready viewer is stored in the cache for this key; any other
    // view is discarded. In every case the holder is cleared, so a later factory call can supply a
    // fresh or cached view.
    DisposableEffect(contentKey) {
        CesiumMapLoadLogger.phase(contentKey, "webview_mount")
        CesiumFlightMapDebug.log("WebView mount contentKey=$contentKey")
        onDispose {
            val disposing = webView.value
            if (disposing != null) {
                when {
                    disposing.isAttachedToWindow -> {
                        CesiumFlightMapDebug.log("WebView dispose detach-only keepAlive")
                        viewerReady.value = false
                        trackLoaded.value = false
                    }
                    CesiumFlightMapWebViewCache.isReady(disposing) ->
                        CesiumFlightMapWebViewCache.store(disposing, contentKey)
                    else -> CesiumFlightMapWebViewCache.discard(disposing)
                }
            }
            webView.value = null
        }
    }
    // Detects a viewer that is already running, first through the cache flag and then through a JS
    // probe with an 800 ms limit. A false or timed-out probe changes nothing, and readiness is
    // then left to the bridge's onViewerReady.
    LaunchedEffect(webView.value, contentKey) {
        val view = webView.value ?: return@LaunchedEffect
        if (viewerReady.value) return@LaunchedEffect

        if (CesiumFlightMapWebViewCache.isReady(view)) {
            CesiumFlightMapWebViewCache.markReady(view)
            viewerReady.value = true
            if (loadState.value == CesiumFlightMapLoadState.LoadingViewer) {
                loadState.value = CesiumFlightMapLoadState.LoadingTrack
            }
            CesiumMapLoadLogger.phase(contentKey, "viewer_ready_probe")
            CesiumFlightMapDebug.log("viewerReady from cache/probe")
            return@LaunchedEffect
        }

        val probe = view.evaluateJavascriptTrue(JS_PROBE_VIEWER_READY)
        if (probe == true) {
            CesiumFlightMapWebViewCache.markReady(view)
            viewerReady.value = true
            if (loadState.value == CesiumFlightMapLoadState.LoadingViewer) {
                loadState.value = CesiumFlightMapLoadState.LoadingTrack
            }
            CesiumMapLoadLogger.phase(contentKey, "viewer_ready_probe")
            CesiumFlightMapDebug.log("viewerReady from cache/probe")
        }
    }
    // Sends the track once the viewer is ready and a payload exists, and reruns when either
    // changes. The payload's hashCode is compared with what the cache says this key already holds.
    // When it matches, the payload is not sent again: a map that is Ready and loaded is left
    // alone, and otherwise only the imagery reveal is requested.
    LaunchedEffect(viewerReady.value, trackPayloadJson.value, contentKey) {
        if (!viewerReady.value || trackPayloadJson.value.isBlank()) return@LaunchedEffect
        val view = awaitWebView({ webView.value }) ?: return@LaunchedEffect
        val payloadHash = trackPayloadJson.value.hashCode()
        trackPayloadHash.intValue = payloadHash
        if (CesiumFlightMapWebViewCache.matchesLoadedTrackPayload(contentKey, payloadHash)) {
            when {
                loadState.value == CesiumFlightMapLoadState.Ready && trackLoaded.value -> {
                    CesiumMapLoadLogger.phase(
                        contentKey,
                        "track_reuse_ready",
                        "hash=$payloadHash",
                    )
                }
                else -> {
                    loadState.value = CesiumFlightMapLoadState.LoadingTrack
                    reportProgress(
                        contentKey,
                        loadProgress,
                        onLoadProgressProbe,
                        TILE_LOAD_PROGRESS_START,
                    )
                    requestImageryReveal(view, contentKey, payloadHash)
                    CesiumMapLoadLogger.phase(
                        contentKey,
                        "track_skip_reload",
                        "hash=$payloadHash",
                    )
                    CesiumFlightMapDebug.log(
                        "Track payload reuse — wait imagery contentKey=$contentKey",
                    )
                }
            }
            return@LaunchedEffect
        }

        // Asks the page whether this key's track is already shown; null means the probe timed out,
        // and that is handled below.
        val alreadyReady = view.evaluateJavascriptTrue(jsProbeTrackReadyForTrack(contentKey))
        // A callback may have finished loading while the probe was pending, so nothing more is
        // needed.
        if (
            loadState.value == CesiumFlightMapLoadState.Ready &&
            trackLoaded.value
        ) {
            return@LaunchedEffect
        }

        // On probe timeout nothing is dispatched; this effect only runs again when its keys
        // change, and the watchdog covers a load that stalls.
        if (alreadyReady == null) {
            CesiumMapLoadLogger.phase(contentKey, "track_probe_timeout")
            CesiumFlightMapDebug.log("Track probe timed out contentKey=$contentKey")
            return@LaunchedEffect
        }

        if (alreadyReady) {
            loadState.value = CesiumFlightMapLoadState.LoadingTrack
            requestImageryReveal(view, contentKey, payloadHash)
            CesiumMapLoadLogger.phase(contentKey, "track_already_ready", "hash=$payloadHash")
            return@LaunchedEffect
        }

        // Full dispatch: clears the loaded flag, encodes the UTF-8 bytes as Base64 on one line
        // with NO_WRAP, and evaluates the load script; the page then reports progress through load
        // phases and onTrackLoaded.
        trackLoaded.value = false
        loadState.value = CesiumFlightMapLoadState.LoadingTrack
        reportProgress(contentKey, loadProgress, onLoadProgressProbe, 0.5f, "track_dispatch")
        val payloadBytes = trackPayloadJson.value.toByteArray(Charsets.UTF_8)
        val encoded = Base64.encodeToString(payloadBytes, Base64.NO_WRAP)
        CesiumMapLoadLogger.phase(
            contentKey,
            "track_dispatch",
            "encodedChars=${encoded.length}",
        )
        CesiumFlightMapDebug.log(
            "loadTrackPayload dispatch contentKey=$contentKey encodedChars=${encoded.length}",
        )
        view.evaluateJavascript(buildLoadTrackPayloadScript(encoded, contentKey)) { result ->
            CesiumFlightMapDebug.log("loadTrackPayload evaluateJavascript callback result=$result")
        }
    }
    // Pushes play or pause whenever the track becomes loaded or the playing flag changes, together
    // with the latest position.
    LaunchedEffect(trackLoaded.value, contentKey, isPlaybackPlaying) {
        if (!trackLoaded.value) return@LaunchedEffect
        val view = webView.value ?: return@LaunchedEffect
        applyPlaybackToWebView(view, isPlaybackPlaying, progressProbe.value)
    }
    // Position changes are pushed only while paused; while playing, the page drives position and
    // reports it through onPlaybackProgress.
    LaunchedEffect(trackLoaded.value, contentKey, playbackProgress) {
        if (!trackLoaded.value || isPlaybackPlaying) return@LaunchedEffect
        val view = webView.value ?: return@LaunchedEffect
        applyPlaybackToWebView(view, isPlaying = false, progress = playbackProgress)
    }
    // Tells the viewer whether the user is currently moving the map with touch, each time the
    // tracker's flag flips after the track is loaded.
    LaunchedEffect(trackLoaded.value, touchTracker.isUserNavigating.value) {
        if (!trackLoaded.value) return@LaunchedEffect
        val view = webView.value ?: return@LaunchedEffect
        view.evaluateJavascript(
            """
            (function() {
              if (window.CuroFlightViewer && window.CuroFlightViewer.setUserNavigating) {
                window.CuroFlightViewer.setUserNavigating(${touchTracker.isUserNavigating.value});
              }
            })();
            """.trimIndent(),
            null,
        )
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(CuroColors.screenBackground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Keying on contentKey makes a new key run the factory again instead of reusing the old
        // AndroidView.
        key(contentKey) {
            // The factory prefers a cached WebView: it reattaches the bridge and touch tracker,
            // then posts a resize so the viewer measures its new layout. Otherwise it creates and
            // configures a new WebView and loads the viewer asset.
            AndroidView(
                factory = {
                    val cached = CesiumFlightMapWebViewCache.take()
                    if (cached != null) {
                        CesiumFlightMapWebViewCache.markHandedToDetail(cached)
                        CesiumFlightMapDebug.log("WebView reuse from cache")
                        reattachCesiumWebView(cached, bridge, touchTracker)
                        cached.post {
                            cached.evaluateJavascript(JS_RESIZE_VIEWER, null)
                        }
                        webView.value = cached
                        cached
                    } else {
                        val view = WebView(context)
                        configureCesiumWebView(view, bridge, touchTracker) { created ->
                            webView.value = created
                        }
                        CesiumFlightMapDebug.log("WebView loadUrl ${cesiumViewerAssetUrl()}")
                        view.loadUrl(cesiumViewerAssetUrl())
                        view
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(if (isReady) 1f else 0.01f),
                update = { view ->
                    if (webView.value != view) {
                        webView.value = view
                    }
                },
            )
        }
        // The overlay shows only while loading; on Error it hides and the caller's onMapFailed
        // handles what comes next.
        if (showLoadingOverlay && !isReady && loadState.value != CesiumFlightMapLoadState.Error) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(CuroColors.screenBackground),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(color = CuroColors.coreOrange)
                    Spacer(modifier = Modifier.height(16.dp))
                    CuroLinearProgressBar(
                        progress = loadProgress.floatValue,
                        modifier = Modifier.width(220.dp),
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.flight_log_detail_map_loading),
                        color = CuroColors.textMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // Whole percent of progress, truncated: 0.427 shows 42, and the result is
                    // bounded to 0..100.
                    Text(
                        text = stringResource(
                            R.string.flight_log_detail_map_loading_percent,
                            (loadProgress.floatValue * 100).toInt().coerceIn(0, 100),
                        ),
                        color = CuroColors.coreOrange,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
        }
    }
}
