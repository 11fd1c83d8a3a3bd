package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlin.math.ceil

object FlightPathDisplayPoints {
    private const val MAX_POINTS = 800
    private const val SIMPLIFY_TOLERANCE_METERS = 1.0

    /**
     * Drops points with invalid coordinates, simplifies the path and, if still too dense,
     * keeps every n-th point (plus the last one) so at most about [MAX_POINTS] remain for CesiumJS.
     */
    fun forCesium(points: List<FlightPathPoint>): List<FlightPathPoint> {
        val valid = points.filter { isValidCoordinate(it) }
        // With fewer than two valid points there is no path to simplify, so they are returned as
        // they are.
        if (valid.size < 2) return valid

        val simplified = DensifyFlightPathPoints.simplify(valid, SIMPLIFY_TOLERANCE_METERS)
        if (simplified.size <= MAX_POINTS) return simplified

        // For example, 2000 simplified points give a step of 3. That keeps indices 0, 3, …, 1998
        // plus 1999, for 668 points.
        val step = ceil(simplified.size.toDouble() / MAX_POINTS).toInt().coerceAtLeast(1)
        return simplified.filterIndexed { index, _ ->
            index % step == 0 || index == simplified.lastIndex
        }
    }

    private fun isValidCoordinate(point: FlightPathPoint): Boolean =
        DjiHomeCoordinates.isValid(point.latitude, point.longitude)
}
