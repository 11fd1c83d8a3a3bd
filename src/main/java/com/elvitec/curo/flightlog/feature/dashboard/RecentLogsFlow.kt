/*
 * Flow of recent log lists: each collection starts a new upstream collection, wrapped in
 * RecentLogsCollector, so every pair is reduced to its list.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import kotlinx.coroutines.flow.Flow

class RecentLogsFlow(
    private val upstream: Flow<Pair<List<RecentFlightLogUiItem>, *>>,
) : Flow<List<RecentFlightLogUiItem>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<RecentFlightLogUiItem>>) {
        upstream.collect(RecentLogsCollector(collector))
    }
}
