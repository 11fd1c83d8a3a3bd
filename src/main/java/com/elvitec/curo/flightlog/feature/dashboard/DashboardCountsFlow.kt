/*
 * Flow of dashboard counts alone: collecting it collects upstream through
 * DashboardCountsCollector, which drops the second element of each pair.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.Flow

class DashboardCountsFlow(
    private val upstream: Flow<Pair<DashboardCounts, *>>,
) : Flow<DashboardCounts> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<DashboardCounts>) {
        upstream.collect(DashboardCountsCollector(collector))
    }
}
