/*
 * A three-argument function over a ColumnScope, a Composer and an Int. It captures click and sync
 * callbacks and a flight's title, status, text, rating, distance and display values, and forwards
 * them to dashboardScreenLambda61.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus

class DashboardScreenLambda61(
    private val onClick: () -> Any?,
    private val title: String,
    private val status: FlightLogStatus,
    private val subtitle: String,
    private val selected: Boolean,
    private val rating: Float?,
    private val pinned: Boolean,
    private val onSync: () -> Any?,
    private val dateText: String,
    private val distance: Double?,
    private val timeText: String,
    private val footer: String,
    private val display: RecentFlightDisplay,
    private val note: String
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // The field order differs from DashboardScreenLambda35: dateText comes before distance,
        // and note takes the place of detail. Arguments here follow this class's own order.
        return dashboardScreenLambda61(onClick, title, status, subtitle, selected, rating, pinned, onSync, dateText, distance, timeText, footer, display, note, p1 as ColumnScope, p2 as Composer, p3 as Int)
    }
}
