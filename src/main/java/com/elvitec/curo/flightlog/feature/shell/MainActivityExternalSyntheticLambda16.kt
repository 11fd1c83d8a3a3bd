package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel
import kotlinx.coroutines.CoroutineScope

/** Composable content that forwards its captured values to [MainActivity.shellContent]. */
class MainActivityExternalSyntheticLambda16(
    val firstFlag: Boolean,
    val firstMutableState: MutableState<*>,
    val scope: CoroutineScope,
    val secondMutableState: MutableState<*>,
    val thirdMutableState: MutableState<*>,
    val firstState: State<*>,
    val secondState: State<*>,
    val mainViewModel: MainViewModel,
    val fourthMutableState: MutableState<*>,
    val fifthMutableState: MutableState<*>,
    val sixthMutableState: MutableState<*>,
    val seventhMutableState: MutableState<*>,
    val activity: MainActivity,
    val eighthMutableState: MutableState<*>,
    val ninthMutableState: MutableState<*>,
    val tenthMutableState: MutableState<*>,
    val eleventhMutableState: MutableState<*>,
    val route: ShellRoute,
    val context: Context,
    val dashboardViewModel: DashboardViewModel,
    val thirdState: State<*>,
    val secondFlag: Boolean,
    val appUpdateViewModel: AppUpdateViewModel,
    val twelfthMutableState: MutableState<*>,
    val thirteenthMutableState: MutableState<*>,
    val fourthState: State<*>,
    val fifthState: State<*>,
    val sixthState: State<*>
) : Function2<Composer, Int, Unit> {

    /**
     * Arguments are positional and most share the type MutableState<*>, so reordering a field here
     * or in the call below swaps values without a type error. The order must match the parameters
     * of MainActivity.shellContent exactly.
     */
    override fun invoke(composer: Composer, changed: Int): Unit {
        // composer and changed are passed through last and untouched, so shellContent receives the
        // recomposition context it was called with.
        return MainActivity.shellContent(firstFlag, firstMutableState, scope, secondMutableState, thirdMutableState, firstState, secondState, mainViewModel, fourthMutableState, fifthMutableState, sixthMutableState, seventhMutableState, activity, eighthMutableState, ninthMutableState, tenthMutableState, eleventhMutableState, route, context, dashboardViewModel, thirdState, secondFlag, appUpdateViewModel, twelfthMutableState, thirteenthMutableState, fourthState, fifthState, sixthState, composer, changed)
    }
}
