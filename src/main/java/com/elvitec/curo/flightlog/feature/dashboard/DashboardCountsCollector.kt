/*
 * Collector adapter that passes on only the first element of each incoming pair, the dashboard
 * counts, to the wrapped collector.
 */
package com.elvitec.curo.flightlog.feature.dashboard

class DashboardCountsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<DashboardCounts>,
) : kotlinx.coroutines.flow.FlowCollector<Pair<DashboardCounts, *>> {
    override suspend fun emit(value: Pair<DashboardCounts, *>) {
        collector.emit(value.first)
    }
}
