/*
 * Like DashboardScreenLambda31 but with a leading flags Int. It holds a label and three filters
 * plus a view mode, each with its change callback, along with a Modifier and three changed ints,
 * and forwards them to dashboardScreenLambda71.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class DashboardScreenLambda71(
    private val flags: Int,
    private val label: String,
    private val onLabel: (Any?) -> Any?,
    private val syncFilter: FlightLogSyncFilter,
    private val onSyncFilter: (Any?) -> Any?,
    private val dateFilter: FlightLogDateFilter,
    private val onDateFilter: (Any?) -> Any?,
    private val pilotFilter: FlightLogPilotFilter,
    private val onPilotFilter: (Any?) -> Any?,
    private val viewMode: RecentFlightsViewMode,
    private val onViewMode: (Any?) -> Any?,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // flags is passed first, ahead of the fourteen values shared with DashboardScreenLambda31.
        // p1 and p2 must be a Composer and an Int.
        return dashboardScreenLambda71(flags, label, onLabel, syncFilter, onSyncFilter, dateFilter, onDateFilter, pilotFilter, onPilotFilter, viewMode, onViewMode, modifier, changed, changed1, changed2, p1 as Composer, p2 as Int)
    }
}
