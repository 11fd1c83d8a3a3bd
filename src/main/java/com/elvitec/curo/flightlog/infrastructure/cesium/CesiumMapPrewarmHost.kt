/*
 * Hosts a nearly invisible full-size WebView that loads the Cesium viewer page ahead of time, or
 * reuses one taken from CesiumFlightMapWebViewCache. The bridge callbacks report readiness,
 * preloaded tracks and errors into Compose state, then notify the cache and
 * CesiumMapBackgroundLoader. hostWebView is shared by the factory, the bridge lambdas and the
 * dispose handler. On dispose the view is left alone, reinstalled into the cache, or discarded,
 * depending on where it was handed and whether the viewer last reported ready.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Guarded so that it does nothing when the page has not yet defined the viewer object or its
 * resize function.
 */
private const val JS_RESIZE_VIEWER = "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.resize) { window.CuroFlightViewer.resize(); } })();"

@Composable
fun CesiumMapPrewarmHost(modifier: Modifier = Modifier) {
    val context: Context = LocalContext.current
    // Set by the factory and kept in sync by update. Bridge callbacks that fire while this is
    // still null skip their cache and loader calls.
    var hostWebView by remember { mutableStateOf<WebView?>(null) }
    // Records whether the viewer last reported ready or an error. Dispose reads it to choose
    // between reinstalling and discarding the view.
    val prewarmOk = remember { mutableStateOf(false) }
    val viewerReady = remember { mutableStateOf(false) }

    // Remembered so every recomposition keeps the same bridge. The lambdas are passed by position:
    // ready, track preloaded, error, then a Float callback and a no-argument callback that do
    // nothing here.
    val bridge = remember {
        CesiumFlightMapBridge(
            // Viewer ready
            {
                prewarmOk.value = true
                viewerReady.value = true
                hostWebView?.let { view ->
                    CesiumFlightMapWebViewCache.installPrewarmed(view)
                    CesiumMapBackgroundLoader.onViewerReady(view)
                }
                CesiumFlightMapDebug.log("PrewarmHost viewer ready")
            },
            // Track preloaded
            {
                CesiumMapBackgroundLoader.onTrackPreloaded()
            },
            // Viewer error
            { message: String ->
                prewarmOk.value = false
                CesiumFlightMapDebug.logError("PrewarmHost error: $message")
                hostWebView?.let { CesiumFlightMapWebViewCache.clearReady(it) }
            },
            { _: Float -> },
            {},
        )
    }

    // The Unit key runs the effect once per entry into composition, so onDispose runs only when
    // the host leaves.
    DisposableEffect(Unit) {
        onDispose {
            hostWebView?.let { view ->
                when {
                    // Once the view is handed to the detail screen, dispose must not touch it.
                    CesiumFlightMapWebViewCache.isHandedToDetail(view) -> {
                        CesiumFlightMapDebug.log("PrewarmHost dispose skip — WebView handed to detail")
                    }
                    // The viewer is ready but the cache holds another view or none. The page is
                    // asked to prepare for attachment before this view is reinstalled. If the
                    // cache already holds this same view, no branch matches and it stays as it is.
                    prewarmOk.value && CesiumFlightMapWebViewCache.webView !== view -> {
                        view.evaluateJavascript(
                            "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.prepareForAttach) { window.CuroFlightViewer.prepareForAttach(); } })();",
                            null,
                        )
                        CesiumFlightMapWebViewCache.installPrewarmed(view)
                    }
                    // The viewer errored or never became ready, so the view is not worth keeping.
                    !prewarmOk.value -> CesiumFlightMapWebViewCache.discard(view)
                }
            }
            hostWebView = null
            viewerReady.value = false
            CesiumMapBackgroundLoader.onHostDisposed()
        }
    }

    // The view keeps its full-size layout while being almost fully transparent.
    val invisibleModifier = modifier
        .fillMaxSize()
        .alpha(0.01f)

    AndroidView(
        modifier = invisibleModifier,
        factory = {
            CesiumDroneModelCache.get(context.applicationContext)

            val reused = CesiumFlightMapWebViewCache.take()
            val webView = reused
                ?: WebView(context).apply {
                    // Each new WebView gets its own touch tracker alongside the shared bridge.
                    configureCesiumWebView(this, bridge, CesiumMapTouchTracker())
                    CesiumFlightMapDebug.log("PrewarmHost loadUrl")
                    loadUrl(cesiumViewerAssetUrl())
                }

            reused?.let { cached ->
                reattachCesiumWebView(cached, bridge, CesiumMapTouchTracker())
                // Posted so the resize runs after the factory returns, once the reused view
                // belongs to this host.
                cached.post { cached.evaluateJavascript(JS_RESIZE_VIEWER, null) }
                // A reused view that is already ready goes through the same steps as the ready
                // callback, without waiting for that callback.
                if (CesiumFlightMapWebViewCache.isReady(cached)) {
                    CesiumFlightMapWebViewCache.installPrewarmed(cached)
                    viewerReady.value = true
                    CesiumMapBackgroundLoader.onViewerReady(cached)
                }
            }

            hostWebView = webView
            webView
        },
        update = { view ->
            if (hostWebView !== view) hostWebView = view
        },
    )
}
