package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.Flow

/**
 * Each upstream pair yields its counts, and the second component is ignored.
 */
class DashboardFlowMap2(
    private val upstream: Flow<Pair<DashboardCounts, *>>,
) : Flow<DashboardCounts> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<DashboardCounts>) {
        upstream.collect(DashboardFlowMap2Collector(collector))
    }
}
