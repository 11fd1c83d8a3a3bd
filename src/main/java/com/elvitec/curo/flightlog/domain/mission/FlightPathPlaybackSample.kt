package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint

/**
 * Time-interpolated position along a playback polyline, between discrete
 * [FlightPathPoint] samples.
 */
data class FlightPathPlaybackSample(
    val point: FlightPathPoint,
    /** 0..1 progress through the playback duration. */
    val progress: Float,
    val segmentIndex: Int,
    val segmentT: Double,
    val speedMetersPerSecond: Double?,
)
