package com.elvitec.curo.flightlog.infrastructure.native3d

/** A WGS84 position in degrees. */
data class LatLon(val latitude: Double, val longitude: Double)
