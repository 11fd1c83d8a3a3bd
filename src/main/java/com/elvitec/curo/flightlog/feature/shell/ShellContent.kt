package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel
import kotlinx.coroutines.CoroutineScope

/** Composable content that forwards its captured values to [MainActivity.shellContent]. */
class ShellContent(
    val isNetworkConnected: Boolean,
    val screenHolder: MutableState<*>,
    val scope: CoroutineScope,
    val oidcStartedHolder: MutableState<*>,
    val oauthInProgressHolder: MutableState<*>,
    val mainStateHolder: State<*>,
    val oauthWebViewOpenHolder: State<*>,
    val vm: MainViewModel,
    val showConsentDialogHolder: MutableState<*>,
    val showReLoginPinPromptHolder: MutableState<*>,
    val offlinePinForceNewHolder: MutableState<*>,
    val oauthSkipToDashboardHolder: MutableState<*>,
    val activity: MainActivity,
    val pendingAccessTokenHolder: MutableState<*>,
    val pendingRefreshTokenHolder: MutableState<*>,
    val pendingExpiresInSecondsHolder: MutableState<*>,
    val pendingOidcDisplayEmailHolder: MutableState<*>,
    val route: ShellRoute,
    val context: Context,
    val dashboardVm: DashboardViewModel,
    val dashboardStateHolder: State<*>,
    val composeBootstrapDone: Boolean,
    val appUpdateVm: AppUpdateViewModel,
    val oauthWebViewWasShownHolder: MutableState<*>,
    val showStartupLoaderHolder: MutableState<*>,
    val appUpdateStateHolder: State<*>,
    val notificationsHolder: State<*>,
    val oauthFlowActiveHolder: State<*>
) : Function2<Composer, Int, Unit> {

    /**
     * Arguments are positional and most share the type MutableState<*>, so reordering a field here
     * or in the call below swaps values without a type error. The order must match the parameters
     * of MainActivity.shellContent exactly.
     */
    override fun invoke(composer: Composer, changed: Int): Unit {
        // composer and changed are passed through last and untouched, so shellContent receives the
        // recomposition context it was called with.
        return MainActivity.shellContent(isNetworkConnected, screenHolder, scope, oidcStartedHolder, oauthInProgressHolder, mainStateHolder, oauthWebViewOpenHolder, vm, showConsentDialogHolder, showReLoginPinPromptHolder, offlinePinForceNewHolder, oauthSkipToDashboardHolder, activity, pendingAccessTokenHolder, pendingRefreshTokenHolder, pendingExpiresInSecondsHolder, pendingOidcDisplayEmailHolder, route, context, dashboardVm, dashboardStateHolder, composeBootstrapDone, appUpdateVm, oauthWebViewWasShownHolder, showStartupLoaderHolder, appUpdateStateHolder, notificationsHolder, oauthFlowActiveHolder, composer, changed)
    }
}
