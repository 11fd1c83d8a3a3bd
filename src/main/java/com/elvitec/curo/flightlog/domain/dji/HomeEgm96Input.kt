/*
 * Latitude, longitude and a height in EGM96 metres for the home point.
 */
package com.elvitec.curo.flightlog.domain.dji

data class HomeEgm96Input(
    val latitude: Double,
    val longitude: Double,
    val egm96HeightMeters: Double,
)
