/*
 * Bundles a log list and a flag into a Pair, the shape InitialParseCollector consumes.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogItem

internal class LogsWithFlagPairer {

    suspend operator fun invoke(list: List<FlightLogItem>, z: Boolean): Pair<List<FlightLogItem>, Boolean> {
        return (list to z)
    }
}
