/*
 * Wraps a lifecycle owner, the activity and eight state holders in a function object that
 * Compose's DisposableEffect can run. Invoke delegates to MainActivity.lifecycleDisposableEffect.
 * Two holders are read-only State. oauthWebViewOpen and oauthWebViewOpenHolder are separate
 * references.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner

/** Disposable effect that forwards its captured values to [MainActivity.lifecycleDisposableEffect]. */
class OAuthWebViewResumeEffect(
    val lifecycleOwner: LifecycleOwner,
    val activity: MainActivity,
    val currentPendingAccessToken: State<*>,
    val oauthWebViewOpen: State<*>,
    val screen: MutableState<*>,
    val oidcStarted: MutableState<*>,
    val oauthInProgress: MutableState<*>,
    val showConsentDialog: MutableState<*>,
    val showReLoginPinPrompt: MutableState<*>,
    val oauthWebViewOpenHolder: MutableState<*>
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * The eleven arguments are positional and star-projected, so a misordered holder still
     * compiles; keep the scope last.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return MainActivity.lifecycleDisposableEffect(lifecycleOwner, activity, currentPendingAccessToken, oauthWebViewOpen, screen, oidcStarted, oauthInProgress, showConsentDialog, showReLoginPinPrompt, oauthWebViewOpenHolder, scope)
    }
}
