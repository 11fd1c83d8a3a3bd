/*
 * A three-argument function taking a ColumnScope, a Composer and an Int. It holds click and sync
 * callbacks plus title, status, text, rating, distance, selection, pin, sync and display values,
 * and hands them all to dashboardScreenLambda35 on each call.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus

class DashboardScreenLambda35(
    private val onClick: () -> Any?,
    private val title: String,
    private val status: FlightLogStatus,
    private val subtitle: String,
    private val detail: String,
    private val selected: Boolean,
    private val rating: Float?,
    private val pinned: Boolean,
    private val onSync: () -> Any?,
    private val distance: Double?,
    private val dateText: String,
    private val timeText: String,
    private val synced: Boolean,
    private val display: RecentFlightDisplay,
    private val footer: String
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p1 is cast to ColumnScope, so this only works when called with a column-scoped receiver.
        // p2 and p3 must be a Composer and an Int, or the casts throw.
        return dashboardScreenLambda35(onClick, title, status, subtitle, detail, selected, rating, pinned, onSync, distance, dateText, timeText, synced, display, footer, p1 as ColumnScope, p2 as Composer, p3 as Int)
    }
}
