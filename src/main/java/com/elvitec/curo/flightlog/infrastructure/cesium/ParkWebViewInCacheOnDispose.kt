/*
 * When the map leaves composition, this ends the load-log session, asks the page to prepare for
 * reattaching, parks the WebView in the cache and resets the shared flags.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class ParkWebViewInCacheOnDispose(
    private val contentKey: String,
    private val webView: MutableState<WebView?>,
    private val viewerReady: MutableState<Boolean>,
    private val trackLoaded: MutableState<Boolean>
) : DisposableEffectResult {
  public override fun dispose() {
    CesiumMapLoadLogger.sessionEnd(contentKey)
    CesiumFlightMapDebug.log("WebView dispose contentKey=$contentKey (cache)")

    val view = webView.value
    if (view != null) {
      // The guard makes the script do nothing if prepareForAttach is undefined.
      view.evaluateJavascript(
        "(function(){ if (window.CuroFlightViewer && window.CuroFlightViewer.prepareForAttach) { window.CuroFlightViewer.prepareForAttach(); } })();",
        null,
      )
      CesiumFlightMapWebViewCache.store(view, contentKey)
    }
    // Reset after storing, so the next composition waits again for readiness.
    webView.value = null
    viewerReady.value = false
    trackLoaded.value = false
  }
}
