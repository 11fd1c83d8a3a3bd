package com.elvitec.curo.flightlog.domain.model

import java.time.Instant

/**
 * Every parse field defaults to null, so a newly detected log holds only its identity, path, time,
 * status and pilot. Pilot name and email default to empty strings, not null.
 */
data class FlightLogItem(
    val id: String,
    val filePath: String,
    val detectedAt: Instant,
    val status: FlightLogStatus,
    val pilotId: String,
    /** Pilot display hints. */
    val pilotName: String = "",
    val pilotEmail: String = "",
    /** Path to the parsed frames JSON. */
    val parsedFramesJsonPath: String? = null,
    /** Source file state used to detect changes since the parse. */
    val parseSourceFingerprint: String? = null,
    val parseSourceLastModified: Long? = null,
    val parseSourceFileSize: Long? = null,
    /** Flight start time from the parse, in epoch milliseconds. */
    val parseStartEpochMs: Long? = null,
    /** Thumbnail path produced by the parse. */
    val parseThumbnailPath: String? = null,
    /** Flight duration from the parse, in seconds. */
    val parseDurationSeconds: Double? = null,
    /** Drone details captured during the parse. */
    val parseDroneName: String? = null,
    val parseDroneSerial: String? = null,
    /** Sync error detail, if any. */
    val syncErrorMessage: String? = null,
)
