/*
 * Holds one timed flight-path sample and derives two altitudes from its height.
 */
package com.elvitec.curo.flightlog.domain.model

import java.time.Instant

data class FlightPathPoint(
    val timestamp: Instant,
    val longitude: Double,
    val latitude: Double,
    val heightMeters: Double,
    val terrainElevationMeters: Double? = null,
    val headingDegrees: Double? = null,
    val telemetry: FlightPathTelemetry? = null,
) {
    /**
     * Adds terrain elevation to height, with null terrain counted as 0; e.g. 40 + 120 gives 160.
     */
    fun mapAltitudeMeters(): Double = heightMeters + (terrainElevationMeters ?: 0.0)

    fun lineZOffsetMeters(): Double = heightMeters
}
