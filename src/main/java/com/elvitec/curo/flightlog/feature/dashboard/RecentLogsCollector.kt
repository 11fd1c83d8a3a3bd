/*
 * Collector adapter that passes on the recent flight log list from each upstream pair and ignores
 * the pair's second element.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

class RecentLogsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<List<RecentFlightLogUiItem>>,
) : kotlinx.coroutines.flow.FlowCollector<Pair<List<RecentFlightLogUiItem>, *>> {
    override suspend fun emit(value: Pair<List<RecentFlightLogUiItem>, *>) {
        collector.emit(value.first)
    }
}
