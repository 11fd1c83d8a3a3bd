/*
 * Holds one project's settings as an immutable data class: an id and name, optional limits for
 * flight, weather, separation and battery warnings, plus radio channels and phone numbers.
 */
package com.elvitec.curo.flightlog.domain.model

/**
 * Each nullable limit may be absent, while the two lists are never null but may be empty.
 */
data class CuroProject(
    val id: String,
    val name: String,
    val description: String?,
    val timeZone: String?,
    val maxAltitude: Int?,
    val maxDistance: Int?,
    val maxSpeed: Int?,
    val maxWindspeed: Int?,
    val proximityLimit: Int?,
    val simultaneousAssets: Int?,
    val minAltitude: Int?,
    val maxRainfall: Int?,
    val standardHorizontalSeparation: Int?,
    val standardVerticalSeparation: Int?,
    val emergencyHorizontalSeparation: Int?,
    val emergencyVerticalSeparation: Int?,
    val radioChannels: List<String>,
    val phoneNumbers: List<String>,
    val batteryLowWarningThreshold: Int?,
    val batterySeriousLowWarningThreshold: Int?,
    val selfHref: String?,
    val createdAtIso: String?,
    val updatedAtIso: String?,
)
