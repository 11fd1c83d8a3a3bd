/*
 * Flow of key sets: collecting it collects the upstream map flow through MapKeysCollector, so each
 * map becomes its keys.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.Flow

class MapKeysFlow(
    private val upstream: Flow<Map<String, *>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        upstream.collect(MapKeysCollector(collector))
    }
}
