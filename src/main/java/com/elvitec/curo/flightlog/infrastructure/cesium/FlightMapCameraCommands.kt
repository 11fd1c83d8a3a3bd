/*
 * Holds the map-control actions and observable camera state: the viewer side assigns the action
 * lambdas and pushes zoom limits, map mode and heading through the apply methods, while the UI
 * reads the Compose state and calls the lambdas.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class FlightMapCameraCommands {
  /**
   * Actions default to no-ops, so a call made before the viewer wires them does nothing.
   */
  var zoomIn: () -> Unit = {}
  var zoomOut: () -> Unit = {}
  var toggleMapMode: () -> Unit = {}
  var flyHome: () -> Unit = {}
  var resetHeadingNorth: () -> Unit = {}
  var canZoomIn by mutableStateOf(true)
  var canZoomOut by mutableStateOf(true)
  var isMap3D by mutableStateOf(false)
  var mapModeAvailable by mutableStateOf(false)
  var compassHeading by mutableStateOf(0)
    private set
  var compassAvailable by mutableStateOf(false)

  /**
   * Resets every action and state to its initial value.
   */
  fun clear() {
    zoomIn = {}
    zoomOut = {}
    toggleMapMode = {}
    flyHome = {}
    resetHeadingNorth = {}
    canZoomIn = true
    canZoomOut = true
    isMap3D = false
    mapModeAvailable = false
    compassHeading = 0
    compassAvailable = false
  }

  fun applyZoomLimits(canZoomIn: Boolean, canZoomOut: Boolean) {
    this.canZoomIn = canZoomIn
    this.canZoomOut = canZoomOut
  }

  fun applyMapMode(is3D: Boolean) {
    isMap3D = is3D
  }

  fun applyCompassHeading(degrees: Int) {
    // Wraps any angle into 0..359, so -90 gives (-90+360)%360 = 270 and 725 gives (5+360)%360 = 5.
    compassHeading = ((degrees % 360) + 360) % 360
  }
}
