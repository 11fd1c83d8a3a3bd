/*
 * Defines one row of the Room table flight_logs: a detected log file, keyed by a caller-supplied
 * string id, with its pilot, parse results and sync error.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id, filePath, detectedAtEpochMs, status and pilotId are required; pilot name and email
 * default to empty strings and every parse and sync field defaults to null.
 */
@Entity(tableName = "flight_logs")
data class FlightLogEntity(
    @PrimaryKey val id: String,
    val filePath: String,
    val detectedAtEpochMs: Long,
    val status: String,
    val pilotId: String,
    val pilotName: String = "",
    val pilotEmail: String = "",
    val parsedFramesJsonPath: String? = null,
    val parseSourceFingerprint: String? = null,
    val parseSourceLastModified: Long? = null,
    val parseSourceFileSize: Long? = null,
    val parseStartEpochMs: Long? = null,
    val parseThumbnailPath: String? = null,
    val parseDurationSeconds: Double? = null,
    val parseDroneName: String? = null,
    val parseDroneSerial: String? = null,
    val syncErrorMessage: String? = null
)
