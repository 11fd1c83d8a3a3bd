/*
 * Moshi-mapped elevation values; every field defaults to 0.0, and geoidUndulation is read from the
 * "geoid_undulation" key.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

data class ElevationData(
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val egm96: Double = 0.0,
    val hae: Double = 0.0,
    @Json(name = "geoid_undulation")
    val geoidUndulation: Double = 0.0
)
