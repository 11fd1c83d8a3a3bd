package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

/** Callback that forwards its captured values to [MainActivity.viewModelCallback]. */
class MainActivityExternalSyntheticLambda32(
    val activity: MainActivity,
    val mainViewModel: MainViewModel,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>
) : Function0<Unit> {

    /**
     * Each call forwards the same captured view model and seven states. Their order must match
     * viewModelCallback's parameters, because the types alone don't catch a swap.
     */
    override fun invoke(): Unit {
        return MainActivity.viewModelCallback(activity, mainViewModel, firstState, secondState, thirdState, fourthState, fifthState, sixthState, seventhState)
    }
}
