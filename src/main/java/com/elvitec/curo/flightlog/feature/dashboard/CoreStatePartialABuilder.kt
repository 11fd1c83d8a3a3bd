/*
 * Wraps a recent log list, counts, two string sets and a flag into a DashboardUiStatePartialA.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

internal class CoreStatePartialABuilder {

    suspend operator fun invoke(
        list: List<RecentFlightLogUiItem>,
        counts: DashboardCounts,
        set: Set<String>,
        set1: Set<String>,
        z: Boolean,
    ): DashboardUiStatePartialA {
        // Arguments go in by position, so swapping the two Set parameters compiles but mixes them
        // up.
        return DashboardUiStatePartialA(list, counts, set, set1, z)
    }
}
