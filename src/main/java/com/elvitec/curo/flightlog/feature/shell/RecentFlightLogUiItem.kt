/*
 * Display row for one recently detected flight log, with its status, pilot, duration and drone.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.model.FlightLogStatus

/**
 * Only id, filePath, detectedAtEpochMs and status must be given; other fields default to null or
 * empty strings.
 */
data class RecentFlightLogUiItem(
    val id: String,
    val filePath: String,
    val detectedAtEpochMs: Long,
    val startAtEpochMs: Long? = null,
    val thumbnailPath: String? = null,
    val status: FlightLogStatus,
    val syncErrorMessage: String? = null,
    val assignedPilotId: String = "",
    val assignedPilotName: String = "",
    val durationSeconds: Double? = null,
    val droneName: String = "",
    val droneSerial: String = "",
)
