/*
 * Supplies a stable callback that passes a recent flight log item to the view model's
 * syncRecentFlightLog, rebuilt per view model.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel

@Composable
internal fun rememberSyncRecentFlightLogFunction(
    viewModel: DashboardViewModel,
): (RecentFlightLogUiItem) -> Unit = remember(viewModel) {
    viewModel::syncRecentFlightLog
}
