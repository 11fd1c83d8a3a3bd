/*
 * Loads the detail snapshot for one flight log and start time through the view model's detail use
 * case, with terrain left out.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot
import com.elvitec.curo.flightlog.domain.model.FlightLogItem

private data class FlightLogSnapshotLoader(
    private val viewModel: DashboardViewModel,
    private val fullLog: FlightLogItem,
    private val startEpochMs: Long,
) {

    suspend fun load(): FlightLogDetailSnapshot =
        viewModel.loadFlightLogDetailUseCase.loadWithoutTerrain(fullLog, startEpochMs)
}
