package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

/** Callback that forwards its captured values to [MainActivity.logout]. */
class LogoutAction(
    val activity: MainActivity,
    val vm: MainViewModel,
    val screen: MutableState<*>,
    val oidcStarted: MutableState<*>,
    val oauthInProgress: MutableState<*>,
    val showConsentDialog: MutableState<*>,
    val showReLoginPinPrompt: MutableState<*>,
    val offlinePinForceNew: MutableState<*>,
    val oauthSkipToDashboard: MutableState<*>
) : Function0<Unit> {

    /**
     * Each call forwards the same captured view model and seven states. Their order must match
     * logout's parameters, because the types alone don't catch a swap.
     */
    override fun invoke(): Unit {
        return MainActivity.logout(activity, vm, screen, oidcStarted, oauthInProgress, showConsentDialog, showReLoginPinPrompt, offlinePinForceNew, oauthSkipToDashboard)
    }
}
