/*
 * Groups one elapsed time with nullable distance, altitude, speed and home-distance figures; only
 * elapsed time is required.
 */
package com.elvitec.curo.flightlog.domain.mission

data class FlightPathPlaybackWindowStats(
    val elapsedSeconds: Double,
    val distanceTraveledMeters: Double?,
    val maxRelativeAltitudeMeters: Double?,
    val maxAmslMeters: Double?,
    val maxHorizontalSpeedMetersPerSecond: Double?,
    val maxVerticalSpeedMetersPerSecond: Double?,
    val maxHomeDistanceMeters: Double?,
)
