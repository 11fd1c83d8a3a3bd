/*
 * Runs the view model's DJI flight log import as a suspend function of a coroutine scope, and
 * returns the count that the import reports.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.infrastructure.device.DeviceSyncLimits
import kotlinx.coroutines.CoroutineScope

internal class ImportDjiFlightLogsCount(
    private val viewModel: DashboardViewModel,
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        // The parallel limit comes from DeviceSyncLimits.maxParallelImports(), and each failed
        // file's path and error go to ImportDjiFlightLogsFailureLogger.
        return viewModel.processDjiFlightLogImport(
            maxParallel = DeviceSyncLimits.maxParallelImports(),
            onFileFailed = ImportDjiFlightLogsFailureLogger(),
        )
    }
}
