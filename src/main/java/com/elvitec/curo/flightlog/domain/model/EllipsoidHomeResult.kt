/*
 * Holds a home position with its ellipsoid height; the EGM96 height and geoid undulation default
 * to null when not supplied.
 */
package com.elvitec.curo.flightlog.domain.model

data class EllipsoidHomeResult(
    val latitude: Double,
    val longitude: Double,
    val ellipsoidHeightMeters: Double,
    val egm96HeightMeters: Double? = null,
    val geoidUndulationMeters: Double? = null,
)
