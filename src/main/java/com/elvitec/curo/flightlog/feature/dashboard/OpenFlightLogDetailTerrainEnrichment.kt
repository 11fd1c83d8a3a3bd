/*
 * Adds terrain to an already loaded flight log detail snapshot. run() maps the enriched snapshot
 * to UI with the caller's title and path points, then swaps it into the view model's detail state
 * and cache. Errors other than cancellation are only logged, so the state keeps what it held.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.flightlogdetail.FlightLogDetailUiMapper
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import kotlinx.coroutines.flow.update
import timber.log.Timber
import java.util.concurrent.CancellationException

internal data class OpenFlightLogDetailTerrainEnrichment(
    private val viewModel: DashboardViewModel,
    private val snapshot: FlightLogDetailSnapshot,
    private val item: RecentFlightLogUiItem,
    private val title: String,
    private val displayPathPoints: List<FlightPathPoint>,
    private val targetLogId: String,
) {

    suspend fun run() {
        // runCatching would also catch coroutine cancellation, so onFailure rethrows it to keep
        // the job cancellable.
        runCatching {
            viewModel.loadFlightLogDetailUseCase.enrichTerrain(snapshot)
        }.onSuccess { enriched ->
            val ui = FlightLogDetailUiMapper.toUi(
                logId = item.id,
                title = title,
                snapshot = enriched,
                displayPathPoints = displayPathPoints,
            )
            // Only replace the detail if the target log is still the one being shown.
            viewModel.flightLogDetailState.update { current ->
                if (current?.logId == targetLogId) {
                    // MutableStateFlow.update can rerun this lambda when the state changes at the
                    // same time, so this put may run more than once for the same id.
                    viewModel.flightLogDetailCache.put(targetLogId, ui)
                    ui
                } else {
                    // A different log is open, or the detail is null, so the state is kept and
                    // nothing is cached.
                    current
                }
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            Timber.tag("FlightLogDetail").w(
                error,
                "Terrain enrich failed logId=%s (giu path AGL)",
                item.id,
            )
        }
    }
}
