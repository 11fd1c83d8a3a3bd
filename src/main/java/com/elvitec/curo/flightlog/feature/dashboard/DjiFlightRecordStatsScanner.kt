/*
 * Forwards to DashboardViewModel.scanDjiFlightRecordStats and returns its result, null when the
 * view model gives no stats.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats
import kotlinx.coroutines.CoroutineScope

internal class DjiFlightRecordStatsScanner(
    private val viewModel: DashboardViewModel,
) {

    suspend operator fun invoke(scope: CoroutineScope): DjiFlightRecordStats? {
        return viewModel.scanDjiFlightRecordStats()
    }
}
