/*
 * Runs two independent checks on the shell state. First it raises the consent dialog for a pending
 * access token. Then, if stored tokens or a valid offline unlock exist, it moves a Login screen to
 * session restore.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

internal suspend fun consentAndSessionRestore(
    activity: MainActivity,
    pendingAccessToken: MutableState<String?>,
    showConsentDialog: MutableState<Boolean>,
    oauthSkipToDashboard: MutableState<Boolean>,
    screen: MutableState<ShellRoute>,
    oauthInProgress: MutableState<Boolean>,
    oidcStarted: MutableState<Boolean>,
) {
    val pending = pendingAccessToken.value
    if (!pending.isNullOrBlank() && !showConsentDialog.value && !oauthSkipToDashboard.value) {
        showConsentDialog.value = true
    }
    // When the store needs a PIN unlock and no valid offline unlock exists, return early; the
    // consent step above has already run.
    if (activity.tokenStore.requiresPinUnlock() && !activity.tokenStore.isOfflineUnlockedValid()) {
        return
    }
    val hasToken =
        !activity.tokenStore.getAccessToken().isNullOrBlank() ||
            !activity.tokenStore.getRefreshToken().isNullOrBlank()
    if (!hasToken && !activity.tokenStore.isOfflineUnlockedValid()) return
    if (screen.value == ShellRoute.Login && !activity.tokenStore.isOfflineUnlockedValid() &&
        !showConsentDialog.value &&
        !oauthInProgress.value &&
        !oidcStarted.value
    ) {
        // Switch to session restore only while no OAuth or consent flow is active.
        screen.value = ShellRoute.SessionRestore
    }
}
