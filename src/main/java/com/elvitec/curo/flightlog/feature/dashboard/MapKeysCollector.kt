/*
 * Collector adapter that passes on only the key set of each upstream map and ignores its values.
 */
package com.elvitec.curo.flightlog.feature.dashboard

class MapKeysCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>,
) : kotlinx.coroutines.flow.FlowCollector<Map<String, *>> {
    override suspend fun emit(value: Map<String, *>) {
        collector.emit(value.keys)
    }
}
