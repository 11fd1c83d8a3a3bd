/*
 * Passes the repository's flow of flight log lists through unchanged; its constructor has no
 * @Inject annotation.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import kotlinx.coroutines.flow.Flow

class ObserveFlightLogsUseCase(
    private val repo: FlightLogRepository,
) {
    operator fun invoke(): Flow<List<FlightLogItem>> =
        repo.observeLogs()
}
