package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult

/**
 * While on the NoInternet page with no access token and no network, tries an
 * offline session restore; a restore that finds no usable identity stays on
 * the NoInternet page.
 */
internal suspend fun handleOfflineRestore(
    activity: MainActivity,
    isNetworkConnected: Boolean,
    vm: MainViewModel,
    routeAfterOfflineAuth: () -> Unit,
    screen: MutableState<ShellRoute>
) {
    if (screen.value != ShellRoute.OfflineNoInternet) return
    val access = activity.tokenStore.getAccessToken()
    // A restore is tried only when offline and without a token; otherwise this returns untouched.
    if (!access.isNullOrBlank() || isNetworkConnected) return
    when (vm.performSessionRestore()) {
        SessionRestoreResult.MAIN -> routeAfterOfflineAuth()
        // These three results change nothing, so the NoInternet page stays.
        SessionRestoreResult.OFFLINE_GATE -> { }
        SessionRestoreResult.OFFLINE_NO_CREDENTIALS -> { }
        SessionRestoreResult.ONLINE_LOGIN -> { }
        SessionRestoreResult.SETUP_INCOMPLETE -> {
            // Identity is synced before the OfflinePin screen is shown.
            vm.syncIdentity()
            screen.value = ShellRoute.OfflinePin
        }
    }
}
