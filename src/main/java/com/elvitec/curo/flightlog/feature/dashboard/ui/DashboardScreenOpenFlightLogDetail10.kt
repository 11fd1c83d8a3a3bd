/*
 * Binds one RecentFlightLogUiItem to the onOpenFlightLogDetail callback as a no-argument function,
 * so code that expects a () -> Any can trigger the callback for that item.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

private class DashboardScreenOpenFlightLogDetail10(
    private val onOpenFlightLogDetail: (RecentFlightLogUiItem) -> Unit,
    private val item: RecentFlightLogUiItem
) : () -> Any {

    fun invokeSelected() {
        onOpenFlightLogDetail(item)
    }

    /**
     * Each call passes the bound item to the callback once, then returns Unit to satisfy the Any
     * return type.
     */
    override fun invoke(): Any {
        invokeSelected()
        return Unit
    }
}
