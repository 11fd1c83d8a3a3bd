/*
 * Binds one RecentFlightLogUiItem to the onSyncRecentFlight callback as a no-argument function, so
 * code that expects a () -> Any can trigger it for that item.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

private class DashboardScreenSyncRecentFlight10(
    private val onSyncRecentFlight: (RecentFlightLogUiItem) -> Unit,
    private val item: RecentFlightLogUiItem
) : () -> Any {

    fun invokeSelected() {
        onSyncRecentFlight(item)
    }

    /**
     * Each call hands the bound item to the callback once, then returns Unit to satisfy the Any
     * return type.
     */
    override fun invoke(): Any {
        invokeSelected()
        return Unit
    }
}
