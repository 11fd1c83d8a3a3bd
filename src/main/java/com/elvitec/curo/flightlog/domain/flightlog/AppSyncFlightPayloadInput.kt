/*
 * Holds one flight's summary as an immutable value: identifiers, storage paths of the log and its
 * CZML and KML renderings, timing, start position, peak metrics, pilot, drone and battery details.
 */
package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Only pilotEmail and clientInfo default to null, so every other nullable field must still be
 * passed, even as null; the generated equals, hashCode and copy cover every property.
 */
data class AppSyncFlightPayloadInput(
    val sourceFlightId: String,
    val sourceTrackId: String,
    val decryptedLogS3Path: String,
    val rawLogS3Path: String,
    val czmlS3Path: String,
    val kmlS3Path: String,
    val startTimeIso: String,
    val landingTimeIso: String,
    val airtimeSeconds: Long,
    val startLat: Double,
    val startLon: Double,
    val maxDistanceMeters: Double,
    val maxAltitudeAboveTakeoffMeters: Double,
    val maxSpeedMetersPerSecond: Double,
    val pilotName: String,
    val pilotEmail: String? = null,
    val droneSourceUid: String?,
    val droneName: String?,
    val droneSerial: String?,
    val droneType: Int?,
    val droneSubType: Int?,
    val batterySerials: List<String>,
    val batteryTakeoffPercent: Int?,
    val batteryLandingPercent: Int?,
    val maxBatteryTempC: Double?,
    val totalDistanceMeters: Double?,
    val clientInfo: AppSyncClientInfo? = null,
)
