/*
 * Adapts MainActivity.resetLoginUiAfterOAuthClosed to a FlowCollector of Unit. It holds the
 * activity and the shell's mutable states, and passes them all in the same order to that reset for
 * every emitted event.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class LoginUiResetCollector(
    private val activity: MainActivity,
    private val showConsentDialog: MutableState<Boolean>,
    private val showReLoginPinPrompt: MutableState<Boolean>,
    private val pendingAccessToken: MutableState<String?>,
    private val oidcStarted: MutableState<Boolean>,
    private val oauthInProgress: MutableState<Boolean>,
    private val screen: MutableState<ShellRoute>,
) : FlowCollector<Unit> {
    /**
     * The Unit value carries nothing; only the arrival of an event matters.
     */
    override suspend fun emit(value: Unit) {
        MainActivity.resetLoginUiAfterOAuthClosed(
            activity,
            showConsentDialog,
            showReLoginPinPrompt,
            pendingAccessToken,
            oidcStarted,
            oauthInProgress,
            screen
        )
    }
}
