/*
 * Holds four dashboard status counts, each passed in with no default.
 */
package com.elvitec.curo.flightlog.feature.dashboard

data class DashboardCounts(
    val flightsToday: Int,
    val pendingUpload: Int,
    val rejected: Int,
    val synced: Int,
)
