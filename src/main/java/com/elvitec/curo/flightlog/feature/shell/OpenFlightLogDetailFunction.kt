/*
 * Supplies a stable callback that forwards a recent flight log item to the view model's
 * openFlightLogDetail, rebuilt per view model.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel

@Composable
internal fun rememberOpenFlightLogDetailFunction(
    viewModel: DashboardViewModel,
): (RecentFlightLogUiItem) -> Unit = remember(viewModel) {
    viewModel::openFlightLogDetail
}
