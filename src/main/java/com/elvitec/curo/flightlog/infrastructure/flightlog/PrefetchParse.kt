/*
 * Runs one locked parse while holding a semaphore permit, so callers sharing the semaphore cap how
 * many parses run together; an exception is captured in the returned Result and logged with the
 * log id instead of being thrown.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

import timber.log.Timber

internal suspend fun prefetchParse(
    semaphore: Semaphore,
    impl: FlightLogParseCacheRepositoryImpl,
    item: FlightLogItem,
): Result<FlightLogEnsureParsedOutcome> {
    semaphore.withPermit {
        val r = runCatching { impl.parseLogItemToCacheWithLock(item) }
        r.exceptionOrNull()?.let { Timber.tag("FlightParse").w(it, "Prefetch parse failed. id=%s", item.id) }
        return r
    }
}
