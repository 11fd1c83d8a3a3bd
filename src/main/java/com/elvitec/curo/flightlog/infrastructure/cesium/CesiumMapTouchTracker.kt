package com.elvitec.curo.flightlog.infrastructure.cesium

import androidx.compose.runtime.mutableStateOf

/** Holds whether the user is currently navigating the map. */
class CesiumMapTouchTracker {
    /**
     * Compose state, so readers recompose when navigation starts or stops.
     */
    val isUserNavigating = mutableStateOf(false)
}
