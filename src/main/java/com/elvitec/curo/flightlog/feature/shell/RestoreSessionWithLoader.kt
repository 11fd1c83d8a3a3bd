/*
 * Runs the startup session restore and keeps the loader up for at least 3000 ms in total. It then
 * routes by the restore result and hides the startup loader.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.os.SystemClock

import androidx.compose.runtime.MutableState

import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult

import kotlinx.coroutines.delay

/**
 * Startup session restore with a minimum loading duration of 3000 ms.
 */
internal suspend fun restoreSessionWithLoader(
    vm: MainViewModel,
    routeAfterOfflineAuth: () -> Unit,
    activity: MainActivity,
    goLoginOrGate: () -> Unit,
    screen: MutableState<ShellRoute>,
    showStartupLoader: MutableState<Boolean>
) {
    // elapsedRealtime is monotonic, so wall-clock changes cannot skew the wait.
    val restoreStarted = SystemClock.elapsedRealtime()
    val result = vm.performSessionRestore()
    val elapsed = SystemClock.elapsedRealtime() - restoreStarted
    // For example, a 1200 ms restore leaves a 1800 ms delay, and a 4000 ms restore gives a
    // negative remainder with no delay.
    val remaining = 3000L - elapsed
    if (remaining > 0) delay(remaining)

    when (result) {
        SessionRestoreResult.MAIN -> routeAfterOfflineAuth()
        SessionRestoreResult.OFFLINE_GATE -> screen.value = ShellRoute.OfflineNoInternet
        SessionRestoreResult.OFFLINE_NO_CREDENTIALS -> {
            activity.tokenStore.clearOAuthSessionKeepOfflineWindow()
            screen.value = ShellRoute.OfflineNoInternet
        }
        SessionRestoreResult.ONLINE_LOGIN -> {
            val rt = activity.tokenStore.getRefreshToken()
            // The OAuth session is cleared only when the refresh token is missing or blank, or the
            // access token has expired.
            if (rt.isNullOrBlank() || activity.tokenStore.isAccessTokenExpired()) {
                activity.tokenStore.clearOAuthSessionKeepOfflineWindow()
            }
            goLoginOrGate()
        }
        SessionRestoreResult.SETUP_INCOMPLETE -> {
            vm.syncIdentity()
            screen.value = ShellRoute.Setup
        }
    }
    // Runs after the chosen route is set, so the loader hides only once routing is decided.
    showStartupLoader.value = false
}
