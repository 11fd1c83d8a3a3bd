/*
 * Captures twenty-two values (state holders, filters, lists, a map, sets, flags and callbacks)
 * and, when called as a two-argument function, passes them with a Composer and an Int to
 * dashboardScreenLambda14. All fields are vals set only at construction. The MutableState fields
 * are shared references, so values written to them between calls are seen on the next call.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState

class DashboardScreenLambda14(
    private val uiState: DashboardUiState,
    private val expandedState: MutableState<*>,
    private val onToggle: () -> Any?,
    private val enabled: Boolean,
    private val syncFilter: FlightLogSyncFilter,
    private val syncFilterState: MutableState<*>,
    private val sheetState: MutableState<*>,
    private val flightLogs: List<*>,
    private val pilotState: MutableState<*>,
    private val dateFilter: FlightLogDateFilter,
    private val dateFilterState: MutableState<*>,
    private val pilotFilter: FlightLogPilotFilter,
    private val viewModeState: MutableState<*>,
    private val selectedState: MutableState<*>,
    private val recentItems: List<*>,
    private val counts: Map<*, *>,
    private val expandedIds: Set<*>,
    private val flag: Boolean,
    private val keys: Set<*>,
    private val onSelect: (Any?) -> Any?,
    private val onOpen: (Any?) -> Any?,
    private val extras: List<*>
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The arguments arrive as Any?, so p1 must be a Composer and p2 an Int. Any other type
        // throws ClassCastException, and a null p2 also fails the non-null Int cast.
        return dashboardScreenLambda14(uiState, expandedState, onToggle, enabled, syncFilter, syncFilterState, sheetState, flightLogs, pilotState, dateFilter, dateFilterState, pilotFilter, viewModeState, selectedState, recentItems, counts, expandedIds, flag, keys, onSelect, onOpen, extras, p1 as Composer, p2 as Int)
    }
}
