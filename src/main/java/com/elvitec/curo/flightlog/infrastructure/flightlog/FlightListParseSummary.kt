/*
 * Immutable value carrying flight duration in seconds plus drone name and serial, any of which may
 * be null.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

internal data class FlightListParseSummary(
    val durationSeconds: Double?,
    val droneName: String?,
    val droneSerial: String?,
)
