package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

/** Forwards the first component of every emitted pair to [downstream]. */
internal class PairFirstCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<Pair<T, *>> {

    override suspend fun emit(value: Pair<T, *>) {
        // The second component is ignored, and this waits until downstream has handled the value.
        downstream.emit(value.first)
    }
}
