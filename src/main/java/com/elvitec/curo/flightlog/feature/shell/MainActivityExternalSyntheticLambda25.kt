package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner

/** Disposable effect that forwards its captured values to [MainActivity.lifecycleDisposableEffect]. */
class MainActivityExternalSyntheticLambda25(
    val lifecycleOwner: LifecycleOwner,
    val activity: MainActivity,
    val firstState: State<*>,
    val secondState: State<*>,
    val firstMutableState: MutableState<*>,
    val secondMutableState: MutableState<*>,
    val thirdMutableState: MutableState<*>,
    val fourthMutableState: MutableState<*>,
    val fifthMutableState: MutableState<*>,
    val sixthMutableState: MutableState<*>
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * lifecycleOwner and activity lead, then the two read-only states, then six mutable ones.
     * Swapping two of the same type still compiles but passes the wrong value. The scope goes
     * last.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return MainActivity.lifecycleDisposableEffect(lifecycleOwner, activity, firstState, secondState, firstMutableState, secondMutableState, thirdMutableState, fourthMutableState, fifthMutableState, sixthMutableState, scope)
    }
}
