/*
 * Parses every target concurrently through prefetchParse, with a semaphore sized by
 * DeviceSyncLimits.maxParallelParses capping how many run at once. Results come back in target
 * order, each wrapped in a Result so that one failure does not cancel the rest; a limit below one
 * makes Semaphore throw.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

internal suspend fun prefetchParses(
    impl: FlightLogParseCacheRepositoryImpl,
    targets: List<FlightLogItem>
): List<Result<FlightLogEnsureParsedOutcome>> = coroutineScope {
    val maxParallelParses = DeviceSyncLimits.maxParallelParses()
    val semaphore = Semaphore(maxParallelParses)
    targets.map { item ->
        async { prefetchParse(semaphore, impl, item) }
    }.awaitAll()
}
