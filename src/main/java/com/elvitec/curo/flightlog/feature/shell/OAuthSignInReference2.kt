/*
 * Binds a complete argument set for MainActivity.startOAuthSignInIfIdle at construction and
 * forwards it on each call, which makes the sign-in start usable wherever a no-argument function
 * is expected. The state fields are references to shared Compose holders, so values the called
 * method stores in them, such as the route or pending tokens, reach every other reader of those
 * holders. The Boolean, the lambda, the client and the view model are fixed at construction and
 * are not re-read.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient

// Unbound reference to MainActivity.startOAuthSignInIfIdle.
private class OAuthSignInReference2(
    private val activity: MainActivity,
    private val oauthInProgress: MutableState<Boolean>,
    private val oauthWebViewOpen: State<Boolean>,
    private val isNetworkConnected: Boolean,
    private val goLoginOrGate: () -> Unit,
    private val oAuthClient: OpenIdConnectClient,
    private val vm: MainViewModel,
    private val screen: MutableState<ShellRoute>,
    private val oidcStarted: MutableState<Boolean>,
    private val oauthWebViewWasShown: MutableState<Boolean>,
    private val oauthSkipToDashboard: MutableState<Boolean>,
    private val showReLoginPinPrompt: MutableState<Boolean>,
    private val offlinePinForceNew: MutableState<Boolean>,
    private val pendingOidcDisplayEmail: MutableState<String?>,
    private val pendingAccessToken: MutableState<String?>,
    private val pendingRefreshToken: MutableState<String?>,
    private val pendingExpiresInSeconds: MutableState<Long?>,
    private val showConsentDialog: MutableState<Boolean>,
) : FunctionReferenceImpl(
    0,
    Intrinsics.Kotlin::class.java,
    "startOAuthSignIn",
    "startOAuthSignInIfIdle(Lcom/elvitec/curo/flightlog/feature/shell/MainActivity;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/State;ZLkotlin/jvm/functions/Function0;Lorg/publicvalue/multiplatform/oidc/OpenIdConnectClient;Lcom/elvitec/curo/flightlog/feature/shell/MainViewModel;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;)V",
    0,
), () -> Any? {
    // This takes no call-time arguments, so every input comes from the fields captured at
    // construction.
    override fun invoke() {
        // Parameters are forwarded in the order the superclass descriptor declares them, eighteen
        // in all, and both must change together. isNetworkConnected is a snapshot, so a later
        // change in connectivity requires building a fresh instance before it is seen here.
        MainActivity.startOAuthSignInIfIdle(
            this.activity,
            this.oauthInProgress,
            this.oauthWebViewOpen,
            this.isNetworkConnected,
            this.goLoginOrGate,
            this.oAuthClient,
            this.vm,
            this.screen,
            this.oidcStarted,
            this.oauthWebViewWasShown,
            this.oauthSkipToDashboard,
            this.showReLoginPinPrompt,
            this.offlinePinForceNew,
            this.pendingOidcDisplayEmail,
            this.pendingAccessToken,
            this.pendingRefreshToken,
            this.pendingExpiresInSeconds,
            this.showConsentDialog,
        )
    }
}
