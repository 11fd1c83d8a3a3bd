/*
 * Connects the bridge's reset flow to the shell through one collector built from the caller's
 * states, so these exact states are the ones each reset changes.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginUiBridge

/**
 * Collects [OAuthLoginUiBridge.loginUiResetEvents] and resets the login UI state
 * for each event.
 *
 * @see OAuthLoginUiBridge.loginUiResetEvents
 */
internal suspend fun listenForLoginUiResets(
    activity: MainActivity,
    showConsentDialog: MutableState<Boolean>,
    showReLoginPinPrompt: MutableState<Boolean>,
    pendingAccessToken: MutableState<String?>,
    oidcStarted: MutableState<Boolean>,
    oauthInProgress: MutableState<Boolean>,
    screen: MutableState<ShellRoute>,
) {
    // collect suspends while collecting, so this call returns only when the flow completes or the
    // calling coroutine is cancelled.
    OAuthLoginUiBridge.loginUiResetEvents
        .collect(LoginUiResetCollector(activity, showConsentDialog, showReLoginPinPrompt, pendingAccessToken, oidcStarted, oauthInProgress, screen))
}
