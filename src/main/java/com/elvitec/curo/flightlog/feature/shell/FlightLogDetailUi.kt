/*
 * Holds the detail view state for one flight log as an immutable value: the raw path points, a
 * separate display list, an optional home point, a nullable battery percentage, loading and error
 * fields, and every metric already stored as text.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint

/**
 * Only displayPathPoints and homePoint have defaults, so each other field must be passed; updates
 * go through the generated copy.
 */
data class FlightLogDetailUi(
    val logId: String,
    val title: String,
    val pathPoints: List<FlightPathPoint>,
    val displayPathPoints: List<FlightPathPoint> = emptyList(),
    val homePoint: FlightPathPoint? = null,
    val durationText: String,
    val distanceText: String,
    val relativeAltitudeText: String,
    val amslText: String,
    val horizontalSpeedText: String,
    val verticalSpeedText: String,
    val headingText: String,
    val homeDistanceText: String,
    val summaryDistanceText: String,
    val maxRelativeAltitudeText: String,
    val maxAmslText: String,
    val maxHorizontalSpeedText: String,
    val maxVerticalSpeedText: String,
    val maxHomeDistanceText: String,
    val takeoffBatteryText: String,
    val landingBatteryText: String,
    val startedAtText: String,
    val landedAtText: String,
    val gpsText: String,
    val signalStrengthText: String,
    val batteryPercent: Int?,
    val isLoading: Boolean,
    val errorMessage: String?,
)
