package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

/**
 * Only when there is no access token, no OIDC flow has started, no network is
 * available and the screen is Login: reset the login flow state and swap to
 * the NoInternet gate.
 */
internal suspend fun resolveNoInternetRoute(
    activity: MainActivity,
    isNetworkConnected: Boolean,
    oidcStarted: MutableState<Boolean>,
    screen: MutableState<ShellRoute>,
    oauthInProgress: MutableState<Boolean>,
    showConsentDialog: MutableState<Boolean>,
    showReLoginPinPrompt: MutableState<Boolean>,
    offlinePinForceNew: MutableState<Boolean>,
    oauthSkipToDashboard: MutableState<Boolean>
) {
    val token = activity.tokenStore.getAccessToken()
    // A stored non-blank access token means a session exists, so routing is left alone.
    if (!token.isNullOrBlank()) return
    // A started OIDC flow owns the screen and is never interrupted here.
    if (oidcStarted.value) return

    if (!isNetworkConnected && screen.value == ShellRoute.Login) {
        oidcStarted.value = false
        oauthInProgress.value = false
        showConsentDialog.value = false
        showReLoginPinPrompt.value = false
        offlinePinForceNew.value = false
        oauthSkipToDashboard.value = false
        // The flags are reset before the swap, so the gate never opens over a stale dialog.
        screen.value = ShellRoute.OfflineNoInternet
    }
}
