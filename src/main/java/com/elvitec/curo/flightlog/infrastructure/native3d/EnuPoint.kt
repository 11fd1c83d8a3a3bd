package com.elvitec.curo.flightlog.infrastructure.native3d

/** East/up/north offset in meters from the flight origin (altitude above origin). */
data class EnuPoint(
    val east: Float,
    val up: Float,
    val north: Float,
    val headingDegrees: Float,
)
