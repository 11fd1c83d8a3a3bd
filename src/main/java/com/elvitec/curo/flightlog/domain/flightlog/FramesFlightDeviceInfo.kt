package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Drone and battery metadata from a flight log's frames. Fields are nullable when absent.
 */
data class FramesFlightDeviceInfo(
    val droneSourceUid: String?,
    val droneName: String?,
    val droneSerial: String?,
    val droneType: Int?,
    val droneSubType: Int?,
    val batterySerials: List<String>,
    val batteryTakeoffPercent: Int?,
    val batteryLandingPercent: Int?,
)
