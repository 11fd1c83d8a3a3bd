package com.elvitec.curo.flightlog.feature.dashboard.ui

/**
 * Display texts of one recent flight, shared by the list row and the collection card.
 */
data class RecentFlightDisplay(
    val dateText: String,
)
