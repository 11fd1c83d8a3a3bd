/*
 * Receives callbacks from JavaScript running in a WebView and hands each one to a Kotlin listener
 * on the main thread. WebView calls @JavascriptInterface methods on its own background thread, so
 * every method posts its listener call through a main-looper handler. Numeric and flag payloads
 * are parsed before posting, and a number that fails to parse is dropped without notifying.
 * Listeners are mutable properties, so they can be reassigned or copied from another bridge.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import timber.log.Timber

class CesiumFlightMapBridge(
    var onViewerReadyListener: () -> Unit,
    var onTrackLoadedListener: () -> Unit,
    var onErrorListener: (String) -> Unit,
    var onPlaybackProgressListener: (Float) -> Unit = {},
    var onPlaybackFinishedListener: () -> Unit = {},
    var onTileLoadProgressListener: (Float) -> Unit = {},
    var onLoadPhaseListener: (String) -> Unit = {},
    var onZoomLimitsListener: (Boolean, Boolean) -> Unit = { _, _ -> },
    var onMapModeListener: (Boolean) -> Unit = {},
    var onCameraHeadingListener: (Int) -> Unit = {},
) {
    // Bound to the main looper, so every listener below runs on the UI thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    // Copies the references to the source's current listeners. Later changes to either bridge's
    // properties do not affect the other.
    fun copyListenersFrom(source: CesiumFlightMapBridge) {
        onViewerReadyListener = source.onViewerReadyListener
        onTrackLoadedListener = source.onTrackLoadedListener
        onErrorListener = source.onErrorListener
        onPlaybackProgressListener = source.onPlaybackProgressListener
        onPlaybackFinishedListener = source.onPlaybackFinishedListener
        onTileLoadProgressListener = source.onTileLoadProgressListener
        onLoadPhaseListener = source.onLoadPhaseListener
        onZoomLimitsListener = source.onZoomLimitsListener
        onMapModeListener = source.onMapModeListener
        onCameraHeadingListener = source.onCameraHeadingListener
    }

    @JavascriptInterface
    fun onViewerReady(payload: String) {
        CesiumFlightMapDebug.log("bridge.onViewerReady")
        // Posting the function value captures the listener that is set at post time. The lambda
        // posts below instead read the property when they run.
        mainHandler.post(onViewerReadyListener)
    }

    @JavascriptInterface
    fun onCzmlLoaded(payload: String) {
        CesiumFlightMapDebug.log("bridge.onTrackLoaded")
        mainHandler.post(onTrackLoadedListener)
    }

    @JavascriptInterface
    fun onError(message: String) {
        CesiumFlightMapDebug.log("bridge.onError: $message")
        mainHandler.post { onErrorListener(message) }
    }

    @JavascriptInterface
    fun onDebugLog(message: String) {
        // JavaScript debug output is logged on the main thread under the same tag as the debug
        // helper.
        mainHandler.post { Timber.tag(LOG_TAG).d("[JS] %s", message) }
    }

    @JavascriptInterface
    fun onPlaybackProgress(progressText: String) {
        // Text that is not a number returns without a call. Numbers are clamped, so "1.3" gives
        // 1.0 and "-0.2" gives 0.0.
        val progress = progressText.toFloatOrNull()?.coerceIn(0f, 1f) ?: return
        mainHandler.post { onPlaybackProgressListener(progress) }
    }

    @JavascriptInterface
    fun onPlaybackFinished(payload: String) {
        mainHandler.post(onPlaybackFinishedListener)
    }

    @JavascriptInterface
    fun onTileLoadProgress(progressText: String) {
        val progress = progressText.toFloatOrNull()?.coerceIn(0f, 1f) ?: return
        mainHandler.post { onTileLoadProgressListener(progress) }
    }

    @JavascriptInterface
    fun onLoadPhase(message: String) {
        mainHandler.post { onLoadPhaseListener(message) }
    }

    @JavascriptInterface
    fun onZoomLimits(payload: String) {
        // Payload holds two "|"-separated flags, "1" meaning set.
        val parts = payload.split("|")
        // A payload with fewer than two parts, such as "1", is dropped, and extra parts are
        // ignored. For example, "1|0" gives atMin true and atMax false.
        if (parts.size < 2) return
        val atMin = parts[0] == "1"
        val atMax = parts[1] == "1"
        mainHandler.post { onZoomLimitsListener(atMin, atMax) }
    }

    @JavascriptInterface
    fun onMapMode(mode: String) {
        // Only the exact string "3D" reports true, so "3d" or "2D" reports false.
        val is3d = mode == "3D"
        mainHandler.post { onMapModeListener(is3d) }
    }

    @JavascriptInterface
    fun onCameraHeading(payload: String) {
        // Only whole numbers pass, so "90.5" is dropped.
        val heading = payload.toIntOrNull() ?: return
        mainHandler.post { onCameraHeadingListener(heading) }
    }
}

private const val LOG_TAG = "CesiumFlightMap"
