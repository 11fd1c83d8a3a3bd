/*
 * Turns a network ProjectDto into the CuroProject domain model, copying the project's limits,
 * separations, contacts and battery thresholds as they are and flattening the nested link and meta
 * objects into plain nullable fields.
 */
package com.elvitec.curo.flightlog.data.mapper

import com.elvitec.curo.flightlog.core.network.ProjectDto
import com.elvitec.curo.flightlog.domain.model.CuroProject

/**
 * A description that is only whitespace becomes null, and " Site A " becomes "Site A". selfHref is
 * null when links or self is null, and both timestamps are null when meta is null. The timestamps
 * stay unparsed ISO strings.
 */
fun ProjectDto.toDomain(): CuroProject = CuroProject(
    id = id,
    name = name,
    description = description?.trim()?.takeIf { it.isNotEmpty() },
    timeZone = timeZone,
    maxAltitude = maxAltitude,
    maxDistance = maxDistance,
    maxSpeed = maxSpeed,
    maxWindspeed = maxWindspeed,
    proximityLimit = proximityLimit,
    simultaneousAssets = simultaneousAssets,
    minAltitude = minAltitude,
    maxRainfall = maxRainfall,
    standardHorizontalSeparation = standardHorizontalSeparation,
    standardVerticalSeparation = standardVerticalSeparation,
    emergencyHorizontalSeparation = emergencyHorizontalSeparation,
    emergencyVerticalSeparation = emergencyVerticalSeparation,
    radioChannels = radioChannels,
    phoneNumbers = phoneNumbers,
    batteryLowWarningThreshold = batteryLowWarningThreshold,
    batterySeriousLowWarningThreshold = batterySeriousLowWarningThreshold,
    selfHref = links?.self?.href,
    createdAtIso = meta?.createdAt,
    updatedAtIso = meta?.updatedAt
)
