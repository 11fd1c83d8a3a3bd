/*
 * Captures nineteen values: six strings, an optional id, a timestamp, a status, optional weight
 * and score, two booleans, open and sync callbacks, a Modifier and three changed ints. When
 * invoked with a Composer and an Int, it passes all of them to dashboardScreenLambda62.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus

class DashboardScreenLambda62(
    private val title: String,
    private val id: Long?,
    private val timestamp: Long,
    private val pilot: String,
    private val status: FlightLogStatus,
    private val location: String,
    private val model: String,
    private val weight: Double?,
    private val note: String,
    private val tag: String,
    private val flagged: Boolean,
    private val score: Float?,
    private val highlighted: Boolean,
    private val onOpen: () -> Any?,
    private val onSync: () -> Any?,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The fields and their order are identical to DashboardScreenLambda36, with only the
        // target function differing. A Composer and an Int are required in p1 and p2, or the casts
        // throw.
        return dashboardScreenLambda62(title, id, timestamp, pilot, status, location, model, weight, note, tag, flagged, score, highlighted, onOpen, onSync, modifier, changed, changed1, changed2, p1 as Composer, p2 as Int)
    }
}
