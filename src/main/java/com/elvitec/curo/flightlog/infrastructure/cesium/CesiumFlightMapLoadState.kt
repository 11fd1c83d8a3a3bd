/*
 * Names four load states: viewer loading, track loading, ready and error.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

internal enum class CesiumFlightMapLoadState {
    LoadingViewer,
    LoadingTrack,
    Ready,
    Error,
}
