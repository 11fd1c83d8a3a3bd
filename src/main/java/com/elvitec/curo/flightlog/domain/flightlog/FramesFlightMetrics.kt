package com.elvitec.curo.flightlog.domain.flightlog

/**
 * 起飞点、最大飞行高度（相对起飞点），以及起飞点 AMSL（若有）。
 */
data class FramesFlightMetrics(
    val startLat: Double,
    val startLon: Double,
    val maxAltitudeAboveTakeoffMeters: Double,
    val maxAltitudeAmslMeters: Double?,
    val takeoffAltitudeAmslMeters: Double?,
    val maxSpeedMetersPerSecond: Double,
    val maxVerticalSpeedMetersPerSecond: Double? = null,
    val maxFlyTimeSeconds: Double,
    val maxHomeDistanceMeters: Double?,
    val maxBatteryTempC: Double?,
    val totalDistanceMeters: Double?,
)
