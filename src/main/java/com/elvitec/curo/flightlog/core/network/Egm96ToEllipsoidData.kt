/*
 * Holds lat, lon and height values, each defaulting to 0.0 when left out.
 */
package com.elvitec.curo.flightlog.core.network

data class Egm96ToEllipsoidData(
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val height: Double = 0.0,
)
