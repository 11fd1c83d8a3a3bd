/*
 * Hands a list of flight logs to the parse cache repository so their parses are prefetched, adding
 * no filtering or logic of its own.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository

import javax.inject.Inject

class PrefetchRecentFlightLogParsesUseCase @Inject constructor(
    private val parseCacheRepository: FlightLogParseCacheRepository
) {
    suspend operator fun invoke(logs: List<FlightLogItem>) {
        parseCacheRepository.prefetchParses(logs)
    }
}
