/*
 * Sends the shell back from the OAuth-awaiting route to login once no sign-in step appears to be
 * under way.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun checkOAuthAwaiting(
    screen: MutableState<ShellRoute>,
    oidcStarted: MutableState<Boolean>,
    oauthInProgress: MutableState<Boolean>,
    showConsentDialog: MutableState<Boolean>,
    showReLoginPinPrompt: MutableState<Boolean>,
    currentPendingAccessToken: State<String?>,
    oauthWebViewOpen: State<Boolean>
) {
    if (MainActivity.getScreen(screen) != ShellRoute.OAuthAwaiting) {
        return
    }
    // The route changes only when both checks report false; if either the flow states or the
    // WebView reports activity, the awaiting screen stays.
    if (!MainActivity.isOAuthFlowActive(
            oidcStarted,
            oauthInProgress,
            showConsentDialog,
            showReLoginPinPrompt,
            currentPendingAccessToken
        ) &&
        !MainActivity.isOauthWebViewOpen(oauthWebViewOpen)
    ) {
        MainActivity.setScreen(screen, ShellRoute.Login)
    }
}
