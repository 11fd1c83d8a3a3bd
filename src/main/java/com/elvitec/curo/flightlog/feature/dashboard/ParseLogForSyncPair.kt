/*
 * Parses one flight log for sync through the view model and returns the log paired with its
 * ensure-parsed outcome, so each outcome stays tied to its log.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import kotlinx.coroutines.CoroutineScope

internal class ParseLogForSyncPair(
    private val log: FlightLogItem,
    private val viewModel: DashboardViewModel,
) : suspend (CoroutineScope) -> Pair<FlightLogItem, FlightLogEnsureParsedOutcome> {

    override suspend fun invoke(scope: CoroutineScope): Pair<FlightLogItem, FlightLogEnsureParsedOutcome> =
        log to viewModel.parseLogForSync(log)
}
