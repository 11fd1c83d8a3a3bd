/*
 * Wraps the activity and eight state holders in a function object that Compose's DisposableEffect
 * can run as its body. Because the holders are star-projected MutableState, the class never reads
 * them. It hands them unchanged to MainActivity.statesDisposableEffect.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Disposable effect that forwards its captured values to [MainActivity.statesDisposableEffect]. */
class OAuthWebViewCallbacksEffect(
    val oauthWebViewOpen: MutableState<*>,
    val oauthWebViewWasShown: MutableState<*>,
    val activity: MainActivity,
    val screen: MutableState<*>,
    val oidcStarted: MutableState<*>,
    val oauthInProgress: MutableState<*>,
    val showConsentDialog: MutableState<*>,
    val pendingAccessToken: MutableState<*>,
    val showReLoginPinPrompt: MutableState<*>
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * The arguments are positional and share one erased type, so swapping two holders still
     * compiles; keep this order aligned with statesDisposableEffect, with the scope last.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return MainActivity.statesDisposableEffect(oauthWebViewOpen, oauthWebViewWasShown, activity, screen, oidcStarted, oauthInProgress, showConsentDialog, pendingAccessToken, showReLoginPinPrompt, scope)
    }
}
