/*
 * Pairs a metric label and value, with an optional highlight flag and a line limit for the value.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

internal data class FlightLogMetric(
    val label: String,
    val value: String,
    val highlighted: Boolean = false,
    val valueMaxLines: Int = 1
)
