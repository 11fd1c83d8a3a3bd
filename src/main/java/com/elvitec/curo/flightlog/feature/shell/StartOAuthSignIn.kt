/*
 * Runs an OIDC sign-in for the shell. It checks connectivity and the client id, resets the shell's
 * login state and session holders, then waits for tokens from an auth flow built by the activity's
 * factory. The tokens are held in pending states, given a resolved display email and saved through
 * the activity's token store before the view model's PIN status picks the next step. A known PIN
 * leads to the re-login PIN prompt, a missing PIN to the consent dialog, and a failed refresh
 * clears the store and goes back to login.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginSessionHolder
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebLoginEmailHolder
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebViewSessionClearer
import com.elvitec.curo.flightlog.infrastructure.auth.OidcDisplayEmailResolver
import com.elvitec.curo.flightlog.infrastructure.config.OAuthConfig

import java.util.concurrent.CancellationException

import org.publicvalue.multiplatform.oidc.OpenIdConnectClient

import timber.log.Timber

internal suspend fun startOAuthSignIn(
    isNetworkConnected: Boolean,
    goLoginOrGate: () -> Unit,
    mainActivity: MainActivity,
    oAuthClient: OpenIdConnectClient,
    vm: MainViewModel,
    screenState: MutableState<ShellRoute>,
    oauthInProgressState: MutableState<Boolean>,
    oidcStartedState: MutableState<Boolean>,
    oauthWebViewWasShownState: MutableState<Boolean>,
    oauthSkipToDashboardState: MutableState<Boolean>,
    showReLoginPinPromptState: MutableState<Boolean>,
    offlinePinForceNewState: MutableState<Boolean>,
    pendingOidcDisplayEmailState: MutableState<String?>,
    pendingAccessTokenState: MutableState<String?>,
    pendingRefreshTokenState: MutableState<String?>,
    pendingExpiresInSecondsState: MutableState<Long?>,
    showConsentDialogState: MutableState<Boolean>,
) {
    // With no network the flow stops before it touches any other state, so the in-progress and
    // started flags keep their earlier values.
    if (!isNetworkConnected) {
        screenState.value = ShellRoute.OfflineNoInternet
        return
    }
    // Flags and holders from any earlier attempt are reset first; markLoginStarted follows clear,
    // so the holder reflects only this attempt.
    screenState.value = ShellRoute.OAuthAwaiting
    oauthInProgressState.value = true
    oidcStartedState.value = true
    oauthWebViewWasShownState.value = false
    oauthSkipToDashboardState.value = false
    showReLoginPinPromptState.value = false
    offlinePinForceNewState.value = false
    OAuthLoginSessionHolder.clear()
    OAuthLoginSessionHolder.markLoginStarted()
    OAuthWebLoginEmailHolder.clear()
    pendingOidcDisplayEmailState.value = null
    OAuthWebViewSessionClearer.clear()
    // A blank client id ends the attempt before any auth flow is created and undoes the flags just
    // set.
    if (OAuthConfig.CLIENT_ID.isBlank()) {
        Timber.tag("OAuthWebView").e("OIDC clientId is blank; aborting auth flow")
        oidcStartedState.value = false
        oauthInProgressState.value = false
        oauthSkipToDashboardState.value = false
        OAuthLoginSessionHolder.clear()
        goLoginOrGate()
        return
    }
    val flow = mainActivity.oidcFlowFactory.createAuthFlow(oAuthClient)
    try {
        Timber.tag("OAuthWebView").i("OIDC starting getAccessToken()")
        // This call suspends until the flow finishes, and a failure or cancellation goes to the
        // catch blocks below.
        val tokens = flow.getAccessToken()
        if (tokens.access_token.isBlank()) {
            Timber.tag("OAuthWebView").e("OIDC returned empty access_token")
            oidcStartedState.value = false
            oauthSkipToDashboardState.value = false
            OAuthLoginSessionHolder.clear()
            goLoginOrGate()
            return
        }
        // The web-captured email is read with peek before its holder is cleared, so the resolver
        // can still use it.
        OAuthLoginSessionHolder.clear()
        pendingOidcDisplayEmailState.value = OidcDisplayEmailResolver.resolve(
            tokens = tokens,
            webCapturedEmail = OAuthWebLoginEmailHolder.peek(),
        )
        OAuthWebLoginEmailHolder.clear()
        pendingAccessTokenState.value = tokens.access_token
        pendingRefreshTokenState.value = tokens.refresh_token
        // expires_in becomes a Long, or null when the response leaves it out.
        pendingExpiresInSecondsState.value = tokens.expires_in?.toLong()
        oidcStartedState.value = false
        // The route stays on OAuthAwaiting while the session is saved and the PIN status is
        // checked.
        screenState.value = ShellRoute.OAuthAwaiting
        val saved = mainActivity.tokenStore.saveOAuthSession(
            accessToken = tokens.access_token,
            refreshToken = tokens.refresh_token,
            oidcDisplayEmail = pendingOidcDisplayEmailState.value,
            expiresInSeconds = tokens.expires_in?.toLong(),
        )
        // A failed save drops the pending tokens and returns to login; finally still clears
        // in-progress.
        if (!saved) {
            Timber.tag("OAuthWebView")
                .e("Failed to persist OAuth session tokens (returning login)")
            oidcStartedState.value = false
            oauthSkipToDashboardState.value = false
            pendingOidcDisplayEmailState.value = null
            pendingAccessTokenState.value = null
            pendingRefreshTokenState.value = null
            pendingExpiresInSecondsState.value = null
            OAuthLoginSessionHolder.clear()
            goLoginOrGate()
            return
        }

        // HasPin drops the pending tokens because they are already saved and the PIN prompt takes
        // over, while NeedsPin keeps them for the consent dialog.
        when (vm.refreshLoggedInAccountPin()) {
            LoggedInPinStatus.HasPin -> {
                showConsentDialogState.value = false
                showReLoginPinPromptState.value = true
                oauthSkipToDashboardState.value = true
                pendingOidcDisplayEmailState.value = null
                pendingAccessTokenState.value = null
                pendingRefreshTokenState.value = null
                pendingExpiresInSecondsState.value = null
            }
            LoggedInPinStatus.NeedsPin -> {
                showConsentDialogState.value = true
                oauthSkipToDashboardState.value = false
            }
            LoggedInPinStatus.RefreshFailed -> {
                // This removes the session that was just saved, so it does not stay in the store
                // after the return to login.
                mainActivity.tokenStore.clear()
                oauthSkipToDashboardState.value = false
                OAuthLoginSessionHolder.clear()
                goLoginOrGate()
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is logged at debug level instead of as an error, but it resets state the
        // same way a failure does.
        Timber.tag("OAuthWebView").d("OIDC login coroutine cancelled")
        oidcStartedState.value = false
        oauthSkipToDashboardState.value = false
        OAuthLoginSessionHolder.clear()
        goLoginOrGate()
    } catch (e: Throwable) {
        Timber.tag("OAuthWebView").e(e, "OIDC login failed")
        oidcStartedState.value = false
        oauthSkipToDashboardState.value = false
        OAuthLoginSessionHolder.clear()
        goLoginOrGate()
    } finally {
        // This runs on every exit from the try, including the early returns for a blank token or a
        // failed save.
        oauthInProgressState.value = false
    }
}
