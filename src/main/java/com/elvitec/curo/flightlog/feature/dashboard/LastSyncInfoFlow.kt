package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Exposes only the last sync info (first component) of the upstream pairs. */
internal class LastSyncInfoFlow(
    private val upstream: Flow<Pair<LastFlightLogSyncInfo, *>>
) : Flow<LastFlightLogSyncInfo> {

    override suspend fun collect(collector: FlowCollector<LastFlightLogSyncInfo>) {
        // Each collect wraps the given collector anew, so every collector sees only the first
        // components and the second ones are dropped.
        upstream.collect(PairFirstCollector(collector))
    }
}
