/*
 * Preloads a flight track into a ready Cesium WebView so that a later load of the same contentKey
 * can be skipped. scheduleTrackPreload builds the track JSON on the main thread and keeps it as
 * the pending payload. tryFlushPending sends it through evaluateJavascript once onViewerReady has
 * supplied a WebView. onTrackPreloaded then records the in-flight key and hash in
 * CesiumFlightMapWebViewCache. All pending and in-flight fields are shared state between these
 * calls.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.util.Base64
import android.webkit.WebView
import com.elvitec.curo.flightlog.domain.mission.FlightPathDisplayPoints
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Preloads track payloads into the ready Cesium WebView in the background,
 * so a later load with the same contentKey can be skipped.
 */
internal object CesiumMapBackgroundLoader {
    /**
     * The main-thread dispatcher keeps the unsynchronized fields and the WebView calls on the UI
     * thread, and SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @Volatile
    private var readyWebView: WebView? = null

    /**
     * Only the newest scheduled payload is kept here, because each new schedule overwrites the
     * previous one.
     */
    private var pendingContentKey: String? = null
    private var pendingTrackPayloadJson: String? = null
    /**
     * This is the payload that was sent to JavaScript but not yet confirmed by onTrackPreloaded.
     */
    private var inflightContentKey: String? = null
    private var inflightTrackPayloadHash: Int? = null

    private var lastScheduledContentKey: String? = null

    fun onViewerReady(webView: WebView) {
        readyWebView = webView
        tryFlushPending()
    }

    fun onHostDisposed() {
        readyWebView = null
    }

    fun onTrackPreloaded() {
        inflightContentKey?.let { key ->
            inflightTrackPayloadHash?.let { hash ->
                CesiumFlightMapWebViewCache.markTrackPayloadLoaded(key, hash)
            }
        }
        // In-flight state is cleared even when no hash was recorded, so the same key can be sent
        // again later.
        inflightContentKey = null
        inflightTrackPayloadHash = null
    }

    /** Schedules a background preload of the track payload for [contentKey]. */
    fun scheduleTrackPreload(
        contentKey: String,
        pathPoints: List<FlightPathPoint>,
        displayPathPoints: List<FlightPathPoint> = emptyList(),
    ) {
        // A repeat is dropped only while that key is still in flight; once it is cleared, the hash
        // check below skips payloads that are already loaded.
        if (contentKey == lastScheduledContentKey &&
            inflightContentKey == contentKey
        ) {
            return
        }
        // A track needs at least two points in one of the two lists.
        if (displayPathPoints.size < 2 && pathPoints.size < 2) return
        lastScheduledContentKey = contentKey

        scope.launch {
            // Display points are used when there are two or more, otherwise they are derived from
            // the raw points.
            val points = displayPathPoints.takeIf { it.size >= 2 } ?: FlightPathDisplayPoints.forCesium(pathPoints)
            if (points.size < 2) return@launch
            val json = CesiumTrackPayloadCache.buildOrGet(contentKey, points)
            val hash = json.hashCode()
            if (CesiumFlightMapWebViewCache.matchesLoadedTrackPayload(contentKey, hash)) {
                return@launch
            }
            pendingContentKey = contentKey
            pendingTrackPayloadJson = json
            tryFlushPending()
        }
    }

    private fun tryFlushPending() {
        val wv = readyWebView ?: return
        val key = pendingContentKey ?: return
        val json = pendingTrackPayloadJson ?: return
        if (inflightContentKey == key) return

        inflightContentKey = key
        inflightTrackPayloadHash = json.hashCode()

        // Backslashes are escaped before quotes so the key fits in a single-quoted JavaScript
        // string, for example a'b becomes a\'b.
        val escapedKey = key.replace("\\", "\\\\").replace("'", "\\'")
        // NO_WRAP gives a single-line Base64 string with no quotes, so it can be embedded as a
        // literal and decoded with atob.
        val b64 = Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        CesiumFlightMapDebug.log("Background preload track payload contentKey=$key")
        wv.evaluateJavascript(
            """
            (function() {
              if (!window.CuroFlightViewer || !window.CuroFlightViewer.loadTrackPayload) return;
              var json = atob('$b64');
              window.CuroFlightViewer.loadTrackPayload(json, '$escapedKey');
            })();
            """.trimIndent(),
        ) {
            // The pending payload is cleared when evaluation returns, while the in-flight markers
            // stay until onTrackPreloaded.
            pendingContentKey = null
            pendingTrackPayloadJson = null
        }
    }
}
