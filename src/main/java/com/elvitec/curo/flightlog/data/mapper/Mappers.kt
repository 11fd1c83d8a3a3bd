package com.elvitec.curo.flightlog.data.mapper

import com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity
import com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import java.time.Instant

/**
 * toEpochMilli truncates, so an Instant of 1.0000009 s is stored as 1000 ms; every field other
 * than detectedAt and status is copied unchanged.
 */
fun FlightLogItem.toEntity(): FlightLogEntity = FlightLogEntity(
    id = id,
    filePath = filePath,
    detectedAtEpochMs = detectedAt.toEpochMilli(),
    status = status.name,
    pilotId = pilotId,
    pilotName = pilotName,
    pilotEmail = pilotEmail,
    parsedFramesJsonPath = parsedFramesJsonPath,
    parseSourceFingerprint = parseSourceFingerprint,
    parseSourceLastModified = parseSourceLastModified,
    parseSourceFileSize = parseSourceFileSize,
    parseStartEpochMs = parseStartEpochMs,
    parseThumbnailPath = parseThumbnailPath,
    parseDurationSeconds = parseDurationSeconds,
    parseDroneName = parseDroneName,
    parseDroneSerial = parseDroneSerial,
    syncErrorMessage = syncErrorMessage
)

/**
 * A field-for-field copy with no conversion or defaults.
 */
fun PilotProfileEntity.toDomain(): PilotProfile = PilotProfile(
    id = id,
    displayName = displayName,
    email = email,
    lastLoginAtEpochMs = lastLoginAtEpochMs,
    avatarUrl = avatarUrl
)

/**
 * valueOf is exact and case-sensitive and throws on any name that matches no FlightLogStatus
 * constant; runCatching turns that into QUEUED, so one bad stored status does not fail the whole
 * read.
 */
fun FlightLogEntity.toDomain(): FlightLogItem = FlightLogItem(
    id = id,
    filePath = filePath,
    detectedAt = Instant.ofEpochMilli(detectedAtEpochMs),
    status = runCatching { FlightLogStatus.valueOf(status) }.getOrDefault(FlightLogStatus.QUEUED),
    pilotId = pilotId,
    pilotName = pilotName,
    pilotEmail = pilotEmail,
    parsedFramesJsonPath = parsedFramesJsonPath,
    parseSourceFingerprint = parseSourceFingerprint,
    parseSourceLastModified = parseSourceLastModified,
    parseSourceFileSize = parseSourceFileSize,
    parseStartEpochMs = parseStartEpochMs,
    parseThumbnailPath = parseThumbnailPath,
    parseDurationSeconds = parseDurationSeconds,
    parseDroneName = parseDroneName,
    parseDroneSerial = parseDroneSerial,
    syncErrorMessage = syncErrorMessage
)
