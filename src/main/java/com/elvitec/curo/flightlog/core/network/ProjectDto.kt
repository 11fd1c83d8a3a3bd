/*
 * Moshi maps one project JSON object onto ProjectDto, with @Json annotations tying snake_case keys
 * such as "time_zone" to camelCase properties. Only id and name have no default, so every other
 * key may be missing from the payload. The nested "_links" and "_meta" objects are read into their
 * own DTO types.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

/**
 * Every limit and threshold is a nullable Int, so null means the server sent no value, and a
 * fractional number such as 120.5 fails to parse instead of being rounded. The radio channels and
 * phone numbers default to empty lists, not null.
 */
data class ProjectDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "description") val description: String? = null,
    @Json(name = "time_zone") val timeZone: String? = null,
    @Json(name = "max_altitude") val maxAltitude: Int? = null,
    @Json(name = "max_distance") val maxDistance: Int? = null,
    @Json(name = "max_speed") val maxSpeed: Int? = null,
    @Json(name = "max_windspeed") val maxWindspeed: Int? = null,
    @Json(name = "proximity_limit") val proximityLimit: Int? = null,
    @Json(name = "simultaneous_assets") val simultaneousAssets: Int? = null,
    @Json(name = "min_altitude") val minAltitude: Int? = null,
    @Json(name = "max_rainfall") val maxRainfall: Int? = null,
    @Json(name = "standard_horizontal_separation") val standardHorizontalSeparation: Int? = null,
    @Json(name = "standard_vertical_separation") val standardVerticalSeparation: Int? = null,
    @Json(name = "emergency_horizontal_separation") val emergencyHorizontalSeparation: Int? = null,
    @Json(name = "emergency_vertical_separation") val emergencyVerticalSeparation: Int? = null,
    @Json(name = "radio_channels") val radioChannels: List<String> = emptyList(),
    @Json(name = "phone_numbers") val phoneNumbers: List<String> = emptyList(),
    @Json(name = "battery_low_warning_threshold") val batteryLowWarningThreshold: Int? = null,
    @Json(name = "battery_serious_low_warning_threshold") val batterySeriousLowWarningThreshold: Int? = null,
    @Json(name = "_links") val links: ProjectLinksDto? = null,
    @Json(name = "_meta") val meta: ProjectMetaDto? = null
)
