/*
 * Builds a remembered suspend action that runs session restore on the view model and routes the
 * shell according to the result. It uses the supplied navigation callbacks or writes the shared
 * screen state directly.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberSessionRestoreAction(
    vm: MainViewModel,
    routeAfterOfflineAuth: () -> Unit,
    activity: MainActivity,
    goLoginOrGate: () -> Unit,
    screen: MutableState<ShellRoute>,
): suspend CoroutineScope.() -> Unit = remember(
    vm,
    routeAfterOfflineAuth,
    activity,
    goLoginOrGate,
    screen,
) {
    {
        when (vm.performSessionRestore()) {
            SessionRestoreResult.MAIN -> routeAfterOfflineAuth()
            SessionRestoreResult.SETUP_INCOMPLETE -> {
                vm.syncIdentity()
                screen.value = ShellRoute.OfflinePin
            }
            SessionRestoreResult.ONLINE_LOGIN -> {
                val refreshToken = activity.tokenStore.getRefreshToken()
                // The OAuth session is cleared, while the offline window is kept, when the refresh
                // token is missing or blank or the access token has expired. In every ONLINE_LOGIN
                // case, control then goes to login or the gate.
                if (refreshToken.isNullOrBlank() || activity.tokenStore.isAccessTokenExpired()) {
                    activity.tokenStore.clearOAuthSessionKeepOfflineWindow()
                }
                goLoginOrGate()
            }
            // These two results change no route here.
            SessionRestoreResult.OFFLINE_GATE,
            SessionRestoreResult.OFFLINE_NO_CREDENTIALS,
            -> Unit
        }
    }
}
