/*
 * Wraps the view model's DJI flight record stats scan in its own object, and a null result passes
 * through unchanged.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordStats

internal class FilesystemStatsScanner(
    private val viewModel: DashboardViewModel,
) {

    suspend fun scan(): DjiFlightRecordStats? =
        viewModel.scanDjiFlightRecordStats()
}
