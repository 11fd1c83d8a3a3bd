/*
 * Refreshes the dashboard's storage access only while the shell is on the main route; any other
 * route makes it a no-op.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel

internal fun refreshStorageAccessOnMain(dashboardVm: DashboardViewModel, screen: MutableState<ShellRoute>) {
    if (MainActivity.getScreen(screen) == ShellRoute.Main) {
        dashboardVm.refreshStorageAccess()
    }
}
