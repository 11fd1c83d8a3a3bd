/*
 * Collects Unit signals and, on each one, abandons any OAuth sign-in attempt before handing
 * navigation to the supplied callback. The class owns none of the state it touches. It only holds
 * references and writes through MainActivity setters. The steps run in a fixed order: both
 * sessions are cleared, then the flags, then the pending token data, and the callback comes last.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginSessionHolder
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebViewSessionClearer
import kotlinx.coroutines.flow.FlowCollector

/** Clears the OAuth WebView and login sessions, resets the pending OAuth state, then goes to login or the gate. */
internal class OAuthSessionReset(
    val goLoginOrGate: () -> Unit,
    val oidcStarted: MutableState<Boolean>,
    val oauthInProgress: MutableState<Boolean>,
    val showConsentDialog: MutableState<Boolean>,
    val showReLoginPinPrompt: MutableState<Boolean>,
    val offlinePinForceNew: MutableState<Boolean>,
    val oauthSkipToDashboard: MutableState<Boolean>,
    val pendingAccessToken: MutableState<String?>,
    val pendingRefreshToken: MutableState<String?>,
    val pendingExpiresInSeconds: MutableState<Long?>,
    val pendingOidcDisplayEmail: MutableState<String?>
) : FlowCollector<Unit> {
    /**
     * The emitted value carries nothing and is ignored; every emission runs the same full reset.
     */
    override suspend fun emit(value: Unit) {
        OAuthWebViewSessionClearer.clear()
        OAuthLoginSessionHolder.clear()
        MainActivity.setOidcStarted(oidcStarted, false)
        MainActivity.setOauthInProgress(oauthInProgress, false)
        MainActivity.setShowConsentDialog(showConsentDialog, false)
        MainActivity.setShowReLoginPinPrompt(showReLoginPinPrompt, false)
        MainActivity.setOfflinePinForceNew(offlinePinForceNew, false)
        MainActivity.setOauthSkipToDashboard(oauthSkipToDashboard, false)
        // The pending token, refresh token, expiry and display email become null, so no stale
        // value from the abandoned attempt stays in shared state.
        MainActivity.setPendingAccessToken(pendingAccessToken, null)
        MainActivity.setPendingRefreshToken(pendingRefreshToken, null)
        MainActivity.setPendingExpiresInSeconds(pendingExpiresInSeconds, null)
        MainActivity.setPendingOidcDisplayEmail(pendingOidcDisplayEmail, null)
        // Navigation runs only after both sessions and all ten states have been reset.
        goLoginOrGate()
    }
}
