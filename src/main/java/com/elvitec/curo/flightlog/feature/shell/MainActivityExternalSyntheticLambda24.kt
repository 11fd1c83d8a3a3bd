package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Disposable effect that forwards its captured values to [MainActivity.statesDisposableEffect]. */
class MainActivityExternalSyntheticLambda24(
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val activity: MainActivity,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * The disposal handle comes from statesDisposableEffect, so what happens on dispose is decided
     * there. The eight states are indistinguishable by type, so their order must match.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return MainActivity.statesDisposableEffect(firstState, secondState, activity, thirdState, fourthState, fifthState, sixthState, seventhState, eighthState, scope)
    }
}
