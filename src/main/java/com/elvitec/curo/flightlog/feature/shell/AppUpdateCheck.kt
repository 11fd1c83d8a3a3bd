package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel

/** Checks for app updates if the network is connected. */
internal suspend fun checkForAppUpdate(
    isNetworkConnected: Boolean,
    appUpdateVm: AppUpdateViewModel,
) {
    // Offline, this returns without calling the update view model.
    if (isNetworkConnected) appUpdateVm.checkForUpdateIfNeeded()
}
