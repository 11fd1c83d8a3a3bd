/*
 * Supplies a stable callback bound to this view model's openDjiStorageAccessSettings, rebuilt only
 * when a different view model is passed.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel

@Composable
internal fun rememberOpenDjiStorageAccessSettingsFunction(
    viewModel: DashboardViewModel,
): () -> Unit = remember(viewModel) {
    viewModel::openDjiStorageAccessSettings
}
