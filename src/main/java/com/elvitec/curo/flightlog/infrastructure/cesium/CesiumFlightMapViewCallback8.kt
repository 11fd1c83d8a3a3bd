/*
 * Packages the state holders and callbacks one map-view action needs into a single object that can
 * be passed wherever a no-argument callback is expected. Invoking it hands all sixteen captured
 * values, in constructor order, to cesiumFlightMapViewCallback8. It holds no logic of its own, and
 * the MutableState fields stay shared with whoever created them.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.webkit.WebView
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class CesiumFlightMapViewCallback8(
    private val bridgeCallbacks: CesiumMapBridgeCallbacks,
    private val onMessage: (String) -> Unit,
    private val onRetry: () -> Unit,
    private val contentKey: String,
    private val webView: MutableState<WebView?>,
    private val viewerReady: MutableState<Boolean>,
    private val mapErrorMessage: MutableState<String?>,
    private val currentZoom: State<Float>,
    private val trackLoaded: MutableState<Boolean>,
    private val lastRenderedRevision: MutableIntState,
    private val lastRenderedSceneHash: MutableState<Int?>,
    private val renderedSceneHash: State<Int?>,
    private val renderRevision: State<Int>,
    private val trackSegments: State<List<FlightTrackSegment>?>,
    private val showFlightLine: State<Boolean>,
    private val cameraCommands: FlightMapCameraCommands
) : Function0<Unit> {
  public override operator fun invoke() {
    // The holders themselves are forwarded, not their values, so the callee reads whatever they
    // hold at call time.
    cesiumFlightMapViewCallback8(this.bridgeCallbacks, this.onMessage, this.onRetry, this.contentKey, this.webView, this.viewerReady, this.mapErrorMessage, this.currentZoom, this.trackLoaded, this.lastRenderedRevision, this.lastRenderedSceneHash, this.renderedSceneHash, this.renderRevision, this.trackSegments, this.showFlightLine, this.cameraCommands)
  }
}
