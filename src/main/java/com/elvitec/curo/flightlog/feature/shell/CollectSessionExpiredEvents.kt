/*
 * Collects the view model's session-expired events and, on each one, clears the shared login-flow
 * flags and pending token fields before calling goLoginOrGate. The reset comes first so whichever
 * screen goLoginOrGate picks starts from a clean flow state.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

/**
 * Collects session-expired events, resets the login flow state and routes to
 * login or the offline gate.
 */
internal suspend fun collectSessionExpiredEvents(
    vm: MainViewModel,
    goLoginOrGate: () -> Unit,
    oidcStarted: MutableState<Boolean>,
    oauthInProgress: MutableState<Boolean>,
    showConsentDialog: MutableState<Boolean>,
    showReLoginPinPrompt: MutableState<Boolean>,
    offlinePinForceNew: MutableState<Boolean>,
    oauthSkipToDashboard: MutableState<Boolean>,
    pendingAccessToken: MutableState<String?>,
    pendingRefreshToken: MutableState<String?>,
    pendingExpiresInSeconds: MutableState<Long?>,
    pendingOidcDisplayEmail: MutableState<String?>
) {
    vm.sessionExpiredEvents.collect {
        oidcStarted.value = false
        oauthInProgress.value = false
        // Pending tokens and email are reset to empty strings, not null.
        pendingAccessToken.value = ""
        pendingRefreshToken.value = ""
        // Expiry goes back to a default of 3600 seconds, not null.
        pendingExpiresInSeconds.value = 3600L
        pendingOidcDisplayEmail.value = ""
        showConsentDialog.value = false
        showReLoginPinPrompt.value = false
        offlinePinForceNew.value = false
        oauthSkipToDashboard.value = false
        goLoginOrGate()
    }
}
