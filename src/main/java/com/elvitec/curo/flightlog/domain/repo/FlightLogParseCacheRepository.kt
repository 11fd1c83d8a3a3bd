/*
 * prefetchParses works over a batch of logs, while ensureParsed handles one log and reports an
 * outcome, and resolveFlightLogForParse builds the item to parse from an id, path, detection time
 * and status. Cached parses, start epoch times by log id and the prefetching flag are StateFlows,
 * so readers always see a current value; skippedNoGpsFileNames is a SharedFlow of file names.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface FlightLogParseCacheRepository {
    val skippedNoGpsFileNames: SharedFlow<String>

    suspend fun prefetchParses(logs: List<FlightLogItem>)
    suspend fun ensureParsed(log: FlightLogItem): FlightLogEnsureParsedOutcome
    suspend fun loadFramesJson(cache: ParsedFlightLogCache): String
    suspend fun resolveFlightLogForParse(
        id: String,
        filePath: String,
        detectedAtEpochMs: Long,
        status: FlightLogStatus
    ): FlightLogItem

    val parseCache: StateFlow<Map<String, ParsedFlightLogCache>>
    val startEpochMsByLogId: StateFlow<Map<String, Long>>
    val isPrefetching: StateFlow<Boolean>
}
