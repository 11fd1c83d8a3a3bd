/*
 * Binds map inputs, callbacks and three integer masks to a Function2 that takes a Composer and
 * flags, the shape Compose uses for a composable lambda. When invoked, it passes the captured
 * values plus the given composer and flags to cesiumFlightMapViewContent3, so the content can be
 * composed again with the same arguments.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.webkit.WebView
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class CesiumFlightMapViewComposable3(
    private val trackSegments: List<FlightTrackSegment>,
    private val droneMarkers: List<FlightDroneMarker>,
    private val cameraCommands: FlightMapCameraCommands,
    private val contentKey: String,
    private val initialZoom: Float,
    private val showFlightLine: Boolean,
    private val onMessage: (String) -> Unit,
    private val onViewerReady: () -> Unit,
    private val onTrackLoaded: () -> Unit,
    private val onError: () -> Unit,
    private val onRetry: () -> Unit,
    private val onWebViewReady: (WebView) -> Unit,
    private val bindWebViewToHost: Boolean,
    private val modifier: Modifier,
    private val changed: Int,
    private val changedHigh: Int,
    private val defaults: Int
) : Function2<Composer?, Int?, Unit> {
  public override operator fun invoke(composer: Composer?, flags: Int?) {
    // changed, changedHigh and defaults go through exactly as captured at construction.
    cesiumFlightMapViewContent3(this.trackSegments, this.droneMarkers, this.cameraCommands, this.contentKey, this.initialZoom, this.showFlightLine, this.onMessage, this.onViewerReady, this.onTrackLoaded, this.onError, this.onRetry, this.onWebViewReady, this.bindWebViewToHost, this.modifier, this.changed, this.changedHigh, this.defaults, composer, flags)
  }
}
