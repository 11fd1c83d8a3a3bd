/*
 * Holds replaceable handlers for Cesium viewer events, each a no-op by default, so any event
 * without an assigned handler is ignored.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

internal class CesiumMapBridgeCallbacks {
    var onViewerReady: () -> Unit = {}
    var onTrackLoaded: () -> Unit = {}
    var onError: (String) -> Unit = {}
    var onPlaybackProgress: (Float) -> Unit = {}
    var onPlaybackFinished: () -> Unit = {}
    var onTileLoadProgress: (Float) -> Unit = {}
    var onLoadPhase: (String) -> Unit = {}
    var onZoomLimits: (Boolean, Boolean) -> Unit = { _, _ -> }
    var onMapMode: (Boolean) -> Unit = {}
    var onCameraHeading: (Int) -> Unit = {}
}
