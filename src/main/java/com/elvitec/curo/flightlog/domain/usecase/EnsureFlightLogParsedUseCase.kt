/*
 * Injectable wrapper that passes the flight log to the parse cache repository's ensureParsed and
 * returns its outcome unchanged, adding no logic of its own.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import javax.inject.Inject

class EnsureFlightLogParsedUseCase @Inject constructor(
    private val parseCacheRepository: FlightLogParseCacheRepository
) {
    suspend operator fun invoke(log: FlightLogItem): FlightLogEnsureParsedOutcome =
        parseCacheRepository.ensureParsed(log)
}
