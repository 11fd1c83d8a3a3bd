/*
 * Runs the sync parse step for a batch of flight logs concurrently on the IO dispatcher and
 * returns each log paired with its ensure-parsed outcome.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.runSyncParseResults(
    readBatch: List<FlightLogItem>,
    model: DashboardViewModel,
): List<Pair<FlightLogItem, FlightLogEnsureParsedOutcome>> = readBatch.map { log ->
    async(Dispatchers.IO, block = ParseLogForSyncPair(log, model))
}.awaitAll()
