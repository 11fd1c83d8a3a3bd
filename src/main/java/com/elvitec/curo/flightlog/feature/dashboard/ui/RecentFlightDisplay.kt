package com.elvitec.curo.flightlog.feature.dashboard.ui

/**
 * Private to this file, so only code in this file can use it.
 */
private data class RecentFlightDisplay(
    val dateText: String,
)
