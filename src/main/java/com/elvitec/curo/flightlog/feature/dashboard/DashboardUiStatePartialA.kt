package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

/**
 * Private to this file, and no field has a default, so each must be given.
 */
private data class DashboardUiStatePartialA(
    val recent: List<RecentFlightLogUiItem>,
    val counts: DashboardCounts,
    val syncingIds: Set<String>,
    val parsedIds: Set<String>,
    val isPrefetching: Boolean
)
