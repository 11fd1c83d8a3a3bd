package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

/**
 * No field has a default, so each must be given.
 */
internal data class DashboardUiStatePartialA(
    val recent: List<RecentFlightLogUiItem>,
    val counts: DashboardCounts,
    val syncingIds: Set<String>,
    val parsedIds: Set<String>,
    val isPrefetching: Boolean
)
