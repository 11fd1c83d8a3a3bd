/*
 * Converts the flight path points into the list used for Cesium display, leaving the work to
 * FlightPathDisplayPoints.forCesium.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.mission.FlightPathDisplayPoints
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlinx.coroutines.CoroutineScope

/**
 * Points are fixed at construction, so each call converts the same list.
 */
internal class DisplayPathPointsBuilder(
    private val points: List<com.elvitec.curo.flightlog.domain.model.FlightPathPoint>,
) {

    suspend operator fun invoke(scope: CoroutineScope): List<FlightPathPoint> {
        return FlightPathDisplayPoints.forCesium(points)
    }
}
