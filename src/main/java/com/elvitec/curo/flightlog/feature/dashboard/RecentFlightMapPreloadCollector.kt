/*
 * Hands each emitted dashboard state to the view model to schedule a recent flight map preload.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class RecentFlightMapPreloadCollector(
    private val viewModel: DashboardViewModel,
) : FlowCollector<DashboardUiState> {

    override suspend fun emit(value: DashboardUiState) {
        viewModel.scheduleRecentFlightMapPreload(value)
    }
}
