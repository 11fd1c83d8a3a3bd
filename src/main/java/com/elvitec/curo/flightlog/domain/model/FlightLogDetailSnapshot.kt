/*
 * Bundles one flight log's recorded path with its summary figures and latest readings into a
 * single immutable value.
 */
package com.elvitec.curo.flightlog.domain.model

import java.time.Instant

/**
 * Units are carried in the field names: metres, seconds, metres per second and percent. Nullable
 * fields without defaults, such as distanceMeters, must still be passed explicitly, even when
 * null.
 */
data class FlightLogDetailSnapshot(
    val pathPoints: List<FlightPathPoint>,
    val homePoint: FlightPathPoint? = null,
    val durationSeconds: Double,
    val distanceMeters: Double?,
    val maxAltitudeAboveTakeoffMeters: Double?,
    val maxAltitudeAmslMeters: Double?,
    val currentAltitudeMeters: Double?,
    val currentAmslMeters: Double? = null,
    val currentHorizontalSpeedMetersPerSecond: Double? = null,
    val currentVerticalSpeedMetersPerSecond: Double? = null,
    val currentDistanceTraveledMeters: Double? = null,
    val maxSpeedMetersPerSecond: Double?,
    val maxVerticalSpeedMetersPerSecond: Double? = null,
    val homeDistanceMeters: Double?,
    val gpsLabel: String,
    val signalStrengthPercent: Int?,
    val batteryPercent: Int?,
    val takeoffBatteryPercent: Int? = null,
    val landingBatteryPercent: Int? = null,
    val startedAt: Instant? = null,
    val landedAt: Instant? = null,
)
