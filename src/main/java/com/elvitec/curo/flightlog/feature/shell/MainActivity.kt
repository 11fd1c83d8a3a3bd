/*
 * Hosts every screen of the app in one Compose tree. Shell gathers the view models and a set of
 * MutableState holders for the route and the OAuth sign-in. It starts effects, keyed on startup,
 * route, network and the pending token, that move the route. It also hooks the WebView callbacks
 * and lifecycle observers, then renders through ShellContent. The companion's static functions
 * read and write these same holders. Many take them as MutableState<*> and cast them back with
 * typed() or read(), so holders passed in the wrong order are not caught by their types.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateUiState
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import com.elvitec.curo.flightlog.feature.appupdate.ui.AppUpdateDialogs
import com.elvitec.curo.flightlog.feature.auth.ui.LoginStartScreen
import com.elvitec.curo.flightlog.feature.auth.ui.LoginSuccessScreen
import com.elvitec.curo.flightlog.feature.auth.ui.NoInternetOfflineGateScreen
import com.elvitec.curo.flightlog.feature.auth.ui.OAuthAwaitingScreen
import com.elvitec.curo.flightlog.feature.auth.ui.OAuthConsentDialog
import com.elvitec.curo.flightlog.feature.auth.ui.OfflinePinLoginScreen
import com.elvitec.curo.flightlog.feature.auth.ui.OfflinePinScreen
import com.elvitec.curo.flightlog.feature.auth.ui.ReLoginPinPromptDialog
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel
import com.elvitec.curo.flightlog.feature.project.ui.ProjectSelectionScreen
import com.elvitec.curo.flightlog.feature.shell.ui.MainScreen
import com.elvitec.curo.flightlog.feature.shell.ui.StartupBrandSplashContent
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.isValidatedInternetConnected
import com.elvitec.curo.flightlog.feature.shell.ui.connectivity.rememberIsNetworkConnected
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotification
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationHost
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.infrastructure.auth.CuroCodeAuthFlowFactory
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginClientFactory
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginSessionHolder
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginUiBridge
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebViewSessionClearer
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebViewWarmup
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.publicvalue.multiplatform.oidc.OpenIdConnectClient

/**
 * The app's only screen host: a Compose shell that routes every [ShellRoute] to its screen. The
 * start shows the brand splash while the session is restored (at least 3 s), then the route the
 * restore chose. The state of the login flow lives in MutableState holders created here and
 * handed to the pieces in this package.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Set by injection during super.onCreate, so it can be read from Shell onwards; the
     * WebView-cancel callback and the consent cancel both use it.
     */
    @Inject
    lateinit var tokenStore: SessionTokenStore

    @Inject
    lateinit var notificationManager: InAppNotificationManager

    /** Registered with the activity on construction, as result launchers must be. */
    val oidcFlowFactory = CuroCodeAuthFlowFactory(this)

    /**
     * setContent comes after super.onCreate, by which point the injected fields are set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CuroFlightLogTheme { Shell() } }
    }

    @Composable
    private fun Shell() {
        val activity = this
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        val lifecycleOwner = LocalLifecycleOwner.current
        // These view models come from the activity's store, so they outlive configuration changes
        // and are shared with anything in this tree that requests the same type without a key.
        val vm: MainViewModel = hiltViewModel()
        val dashboardVm: DashboardViewModel = hiltViewModel()
        val appUpdateVm: AppUpdateViewModel = hiltViewModel()
        val isNetworkConnected = rememberIsNetworkConnected()
        // Saved with ShellRoute.Saver, so the route survives recreation; a fresh start begins at
        // Login until the restore picks another route.
        val screen = rememberSaveable(stateSaver = ShellRoute.Saver) { mutableStateOf<ShellRoute>(ShellRoute.Login) }
        // Saveable, so it is true only on a first start. After recreation it stays false, and the
        // loader-backed restore below does not run again.
        val showStartupLoader = rememberSaveable { mutableStateOf(true) }
        // Plain remember, unlike the flags around it: it is false again after every recreation,
        // and the splash shows while it is false.
        val composeBootstrapDone = remember { mutableStateOf(false) }
        // This flag and those below, up to the pending values, describe the sign-in step in
        // progress; they are saved so that a recreated activity resumes the same step.
        val oidcStarted = rememberSaveable { mutableStateOf(false) }
        val oauthInProgress = rememberSaveable { mutableStateOf(false) }
        val showConsentDialog = rememberSaveable { mutableStateOf(false) }
        val showReLoginPinPrompt = rememberSaveable { mutableStateOf(false) }
        val offlinePinForceNew = rememberSaveable { mutableStateOf(false) }
        val oauthSkipToDashboard = rememberSaveable { mutableStateOf(false) }
        val oauthWebViewWasShown = rememberSaveable { mutableStateOf(false) }
        // Not saved: after recreation no WebView counts as open, and the resume observer also
        // clears this flag on each resume.
        val oauthWebViewOpen = remember { mutableStateOf(false) }
        val pendingAccessToken = rememberSaveable { mutableStateOf<String?>(null) }
        val pendingRefreshToken = rememberSaveable { mutableStateOf<String?>(null) }
        val pendingExpiresInSeconds = rememberSaveable { mutableStateOf<Long?>(null) }
        val pendingOidcDisplayEmail = rememberSaveable { mutableStateOf<String?>(null) }
        // Always holds the latest pending token, so the derived state and the resume observer read
        // a State rather than the value captured at first composition.
        val currentPendingAccessToken = rememberUpdatedState(pendingAccessToken.value)
        // Remembered once and recomputed only when one of the five states it reads changes; a
        // blank pending token counts as no token.
        val oauthFlowActive = remember {
            derivedStateOf { isOAuthFlowActive(oidcStarted, oauthInProgress, showConsentDialog, showReLoginPinPrompt, currentPendingAccessToken) }
        }
        val mainState = vm.state.collectAsState()
        val dashboardState = dashboardVm.state.collectAsState()
        val appUpdateState = appUpdateVm.state.collectAsState()
        val notifications = notificationManager.notifications.collectAsState()
        // Remembered without keys, this lambda is built once but checks validated internet each
        // time it runs, not at composition.
        val goLoginOrGate: () -> Unit = remember {
            { screen.value = if (context.isValidatedInternetConnected()) ShellRoute.Login else ShellRoute.OfflineNoInternet }
        }
        val routeAfterOfflineAuth: () -> Unit = remember {
            {
                screen.value = if (context.isValidatedInternetConnected()) ShellRoute.ProjectSelect
                else ShellRoute.ProjectSelectOfflineRequired
            }
        }
        // Invoked from the route effect below, with that effect's scope, whenever the route is
        // SessionRestore.
        val sessionRestoreAction = rememberSessionRestoreAction(vm, routeAfterOfflineAuth, activity, goLoginOrGate, screen)
        // True once the startup loader is gone; the route effects below do nothing before that.
        val started = !showStartupLoader.value

        // Keyed on Unit, these effects run once per composition, so they start again after each
        // recreation. Only the restore is guarded by the saved loader flag.
        LaunchedEffect(Unit) { composeBootstrap(composeBootstrapDone) }
        LaunchedEffect(Unit) {
            if (showStartupLoader.value) restoreSessionWithLoader(vm, routeAfterOfflineAuth, activity, goLoginOrGate, screen, showStartupLoader)
        }
        // This listener and the session-expiry collector below run for as long as Shell stays
        // composed.
        LaunchedEffect(Unit) {
            listenForLoginUiResets(activity, showConsentDialog, showReLoginPinPrompt, pendingAccessToken, oidcStarted, oauthInProgress, screen)
        }
        LaunchedEffect(Unit) {
            collectSessionExpiredEvents(
                vm, goLoginOrGate, oidcStarted, oauthInProgress, showConsentDialog, showReLoginPinPrompt, offlinePinForceNew,
                oauthSkipToDashboard, pendingAccessToken, pendingRefreshToken, pendingExpiresInSeconds, pendingOidcDisplayEmail,
            )
        }
        // Runs again on every change of connectivity, cancelling the previous run first.
        LaunchedEffect(isNetworkConnected) { checkForAppUpdate(isNetworkConnected, appUpdateVm) }
        // A change of route or connectivity restarts this block and cancels any run still in
        // progress. The steps run in order, and each can write screen, so the SessionRestore check
        // reads the route as the earlier steps left it.
        LaunchedEffect(started, screen.value, isNetworkConnected) {
            if (!started) return@LaunchedEffect
            resolveNoInternetRoute(
                activity, isNetworkConnected, oidcStarted, screen, oauthInProgress, showConsentDialog, showReLoginPinPrompt,
                offlinePinForceNew, oauthSkipToDashboard,
            )
            handleOfflineRestore(activity, isNetworkConnected, vm, routeAfterOfflineAuth, screen)
            if (screen.value == ShellRoute.SessionRestore) sessionRestoreAction(this)
            validateAuthSession(vm, screen)
        }
        // Also keyed on the pending token, so tokens arriving from a sign-in rerun this step even
        // when the route stays the same.
        LaunchedEffect(started, screen.value, pendingAccessToken.value) {
            if (started) consentAndSessionRestore(activity, pendingAccessToken, showConsentDialog, oauthSkipToDashboard, screen, oauthInProgress, oidcStarted)
        }
        // Runs on each change of the WebView-open flag, both opening and closing.
        LaunchedEffect(oauthWebViewOpen.value) { oauthProgressReset(oauthWebViewOpen, oidcStarted, showConsentDialog, oauthInProgress) }
        // True while a flight log detail is open on the dashboard; the effect runs on each flip,
        // not on every recomposition.
        val playbackVisible = dashboardState.value.flightLogDetail != null
        LaunchedEffect(playbackVisible) { updateDisplayPaused(activity, playbackVisible) }
        // Keyed on Unit: the WebView callbacks are set once, and the result's dispose runs when
        // Shell leaves composition.
        DisposableEffect(Unit) {
            OAuthWebViewCallbacksEffect(
                oauthWebViewOpen, oauthWebViewWasShown, activity, screen, oidcStarted, oauthInProgress, showConsentDialog,
                pendingAccessToken, showReLoginPinPrompt,
            ).invoke(this)
        }
        // Keyed on the lifecycle owner, so a new owner gets a new resume observer after the old
        // effect is disposed.
        DisposableEffect(lifecycleOwner) {
            OAuthWebViewResumeEffect(
                lifecycleOwner, activity, currentPendingAccessToken, oauthWebViewOpen, screen, oidcStarted, oauthInProgress,
                showConsentDialog, showReLoginPinPrompt, oauthWebViewOpen,
            ).invoke(this)
        }
        // A separate resume observer: every resume, not just the first, rechecks app updates and
        // refreshes storage access.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    appUpdateVm.onHostResumed()
                    refreshStorageAccessOnMain(dashboardVm, screen)
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // The returned object's dispose runs when Shell leaves composition or the owner
            // changes.
            SecondLifecycleObserverDisposable(lifecycleOwner, observer)
        }
        // screen.value is read here in Shell, so a route change recomposes Shell and hands the new
        // route to the content.
        ShellContent(
            isNetworkConnected, screen, scope, oidcStarted, oauthInProgress, mainState, oauthWebViewOpen, vm, showConsentDialog,
            showReLoginPinPrompt, offlinePinForceNew, oauthSkipToDashboard, activity, pendingAccessToken, pendingRefreshToken,
            pendingExpiresInSeconds, pendingOidcDisplayEmail, screen.value, context, dashboardVm, dashboardState,
            composeBootstrapDone.value, appUpdateVm, oauthWebViewWasShown, showStartupLoader, appUpdateState, notifications,
            oauthFlowActive,
        ).invoke(currentComposer, 0)
    }

    companion object {
        /**
         * Unchecked: generic types are erased, so casting a holder of the wrong type succeeds and
         * a wrong write goes unnoticed here. The error appears only when that value is later read
         * as its real type.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> MutableState<*>.typed() = this as MutableState<T>

        /**
         * Also unchecked; a mismatched value fails where the caller uses the result, not here.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> State<*>.read() = value as T

        /**
         * Thin accessors that let callers read or write a holder by its declared type without
         * using Compose's state API themselves.
         */
        @JvmStatic fun getScreen(state: State<ShellRoute>): ShellRoute = state.value
        @JvmStatic fun setScreen(state: MutableState<ShellRoute>, route: ShellRoute) { state.value = route }
        @JvmStatic fun isOauthWebViewOpen(state: State<Boolean>): Boolean = state.value
        @JvmStatic fun setComposeBootstrapDone(state: MutableState<Boolean>, done: Boolean) { state.value = done }
        @JvmStatic fun setOidcStarted(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setOauthInProgress(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setShowConsentDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setShowReLoginPinPrompt(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setOfflinePinForceNew(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setOauthSkipToDashboard(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        @JvmStatic fun setPendingAccessToken(state: MutableState<String?>, value: String?) { state.value = value }
        @JvmStatic fun setPendingRefreshToken(state: MutableState<String?>, value: String?) { state.value = value }
        @JvmStatic fun setPendingExpiresInSeconds(state: MutableState<Long?>, value: Long?) { state.value = value }
        @JvmStatic fun setPendingOidcDisplayEmail(state: MutableState<String?>, value: String?) { state.value = value }

        /** True while any step of an OAuth sign-in is under way or awaits the user. */
        @JvmStatic
        fun isOAuthFlowActive(
            oidcStarted: State<Boolean>,
            oauthInProgress: State<Boolean>,
            showConsentDialog: State<Boolean>,
            showReLoginPinPrompt: State<Boolean>,
            currentPendingAccessToken: State<String?>,
        ): Boolean = oidcStarted.value || oauthInProgress.value || showConsentDialog.value ||
            showReLoginPinPrompt.value || !currentPendingAccessToken.value.isNullOrBlank()

        /** After the OAuth WebView was closed without a result: back to login unless a result is pending. */
        @JvmStatic
        fun resetLoginUiAfterOAuthClosed(
            activity: MainActivity,
            showConsentDialog: MutableState<Boolean>,
            showReLoginPinPrompt: MutableState<Boolean>,
            pendingAccessToken: MutableState<String?>,
            oidcStarted: MutableState<Boolean>,
            oauthInProgress: MutableState<Boolean>,
            screen: MutableState<ShellRoute>,
        ) {
            // A consent dialog, a PIN prompt or a pending token means the sign-in returned and
            // continues, so nothing is reset. Otherwise both flags clear, and only an
            // OAuthAwaiting route is sent back; any other route is left as it is.
            if (showConsentDialog.value || showReLoginPinPrompt.value || !pendingAccessToken.value.isNullOrBlank()) return
            oidcStarted.value = false
            oauthInProgress.value = false
            if (screen.value == ShellRoute.OAuthAwaiting) {
                screen.value = if (activity.isValidatedInternetConnected()) ShellRoute.Login else ShellRoute.OfflineNoInternet
            }
        }

        /** Starts the OIDC sign-in unless one is already running or its WebView is open. */
        @JvmStatic
        fun startOAuthSignInIfIdle(
            activity: MainActivity,
            oauthInProgress: MutableState<Boolean>,
            oauthWebViewOpen: State<Boolean>,
            isNetworkConnected: Boolean,
            goLoginOrGate: () -> Unit,
            oAuthClient: OpenIdConnectClient,
            vm: MainViewModel,
            screen: MutableState<ShellRoute>,
            oidcStarted: MutableState<Boolean>,
            oauthWebViewWasShown: MutableState<Boolean>,
            oauthSkipToDashboard: MutableState<Boolean>,
            showReLoginPinPrompt: MutableState<Boolean>,
            offlinePinForceNew: MutableState<Boolean>,
            pendingOidcDisplayEmail: MutableState<String?>,
            pendingAccessToken: MutableState<String?>,
            pendingRefreshToken: MutableState<String?>,
            pendingExpiresInSeconds: MutableState<Long?>,
            showConsentDialog: MutableState<Boolean>,
        ) {
            // A second tap while a sign-in runs or its WebView is open is ignored.
            if (oauthInProgress.value || oauthWebViewOpen.value) return
            // Launched in the activity's lifecycle scope, so the sign-in outlives recomposition
            // and the shell's composition, and is cancelled only when the activity is destroyed.
            activity.lifecycleScope.launch {
                startOAuthSignIn(
                    isNetworkConnected, goLoginOrGate, activity, oAuthClient, vm, screen, oauthInProgress, oidcStarted,
                    oauthWebViewWasShown, oauthSkipToDashboard, showReLoginPinPrompt, offlinePinForceNew, pendingOidcDisplayEmail,
                    pendingAccessToken, pendingRefreshToken, pendingExpiresInSeconds, showConsentDialog,
                )
            }
        }

        /** Logout: closes the active session, clears the login flow and goes to login or the gate. */
        @JvmStatic
        fun logout(
            activity: MainActivity,
            vm: MainViewModel,
            screen: MutableState<*>,
            oidcStarted: MutableState<*>,
            oauthInProgress: MutableState<*>,
            showConsentDialog: MutableState<*>,
            showReLoginPinPrompt: MutableState<*>,
            offlinePinForceNew: MutableState<*>,
            oauthSkipToDashboard: MutableState<*>,
        ) {
            // Order: the session first, then the WebView and login-session holders, then the UI
            // flags and the route. The login screen shown at the end therefore starts from a reset
            // state.
            vm.closeActiveSession()
            OAuthWebViewSessionClearer.clear()
            OAuthLoginSessionHolder.clear()
            // All six must be Boolean holders: typed() does not check, so a holder of another type
            // would be set to false without any error here.
            listOf(oidcStarted, oauthInProgress, showConsentDialog, showReLoginPinPrompt, offlinePinForceNew, oauthSkipToDashboard)
                .forEach { it.typed<Boolean>().value = false }
            // Goes to Login with validated internet, and otherwise to the offline gate.
            screen.typed<ShellRoute>().value =
                if (activity.isValidatedInternetConnected()) ShellRoute.Login else ShellRoute.OfflineNoInternet
        }

        /** Ties the OAuth WebView's shown / cancelled callbacks to the shell state while composed. */
        @JvmStatic
        fun statesDisposableEffect(
            oauthWebViewOpen: MutableState<*>,
            oauthWebViewWasShown: MutableState<*>,
            activity: MainActivity,
            screen: MutableState<*>,
            oidcStarted: MutableState<*>,
            oauthInProgress: MutableState<*>,
            showConsentDialog: MutableState<*>,
            pendingAccessToken: MutableState<*>,
            showReLoginPinPrompt: MutableState<*>,
            scope: DisposableEffectScope,
        ): DisposableEffectResult {
            // Assigning replaces any earlier callback on the bridge. Showing the WebView marks it
            // open and shown at least once, and moves the route to OAuthAwaiting whatever the
            // route was before.
            OAuthLoginUiBridge.onOAuthWebViewShown = {
                oauthWebViewOpen.typed<Boolean>().value = true
                oauthWebViewWasShown.typed<Boolean>().value = true
                screen.typed<ShellRoute>().value = ShellRoute.OAuthAwaiting
            }
            // The WebView always counts as closed here. The two flags reset only when there is no
            // pending token, no consent or PIN prompt, and no stored access token. The route is
            // not touched.
            OAuthLoginUiBridge.onOAuthWebViewCancelled = {
                oauthWebViewOpen.typed<Boolean>().value = false
                // A sign-in that already returned tokens goes on; only an unfinished one stops here.
                if (pendingAccessToken.read<String?>().isNullOrBlank() && !showConsentDialog.read<Boolean>() &&
                    !showReLoginPinPrompt.read<Boolean>() && activity.tokenStore.getAccessToken().isNullOrBlank()
                ) {
                    oidcStarted.typed<Boolean>().value = false
                    oauthInProgress.typed<Boolean>().value = false
                }
            }
            return OAuthWebViewDisposable()
        }

        /** On resume the OAuth WebView is gone: leave a stale awaiting screen and prewarm the next WebView. */
        @JvmStatic
        fun lifecycleDisposableEffect(
            lifecycleOwner: LifecycleOwner,
            activity: MainActivity,
            currentPendingAccessToken: State<*>,
            oauthWebViewOpen: State<*>,
            screen: MutableState<*>,
            oidcStarted: MutableState<*>,
            oauthInProgress: MutableState<*>,
            showConsentDialog: MutableState<*>,
            showReLoginPinPrompt: MutableState<*>,
            oauthWebViewOpenHolder: MutableState<*>,
            scope: DisposableEffectScope,
        ): DisposableEffectResult {
            // Ignores every lifecycle event except ON_RESUME.
            val observer = LifecycleEventObserver { _, event ->
                if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
                // Cleared before the check below reads the open state, so that check runs with the
                // WebView closed.
                oauthWebViewOpenHolder.typed<Boolean>().value = false
                @Suppress("UNCHECKED_CAST")
                checkOAuthAwaiting(
                    screen.typed(), oidcStarted.typed(), oauthInProgress.typed(), showConsentDialog.typed(),
                    showReLoginPinPrompt.typed(), currentPendingAccessToken as State<String?>, oauthWebViewOpen as State<Boolean>,
                )
                // Read after the check, which may have changed the route; the next WebView is
                // prewarmed only when the result is Login.
                if (screen.read<ShellRoute>() == ShellRoute.Login) OAuthWebViewWarmup.schedulePrewarm(activity)
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            // Returned to the caller's DisposableEffect, which runs its dispose on leaving
            // composition or when a new owner arrives.
            return LifecycleObserverDisposable(lifecycleOwner, observer)
        }

        /** The shell's content: splash while starting, then the screen of the current route with its dialogs. */
        @JvmStatic
        fun shellContent(
            isNetworkConnected: Boolean,
            screenHolder: MutableState<*>,
            scope: CoroutineScope,
            oidcStartedHolder: MutableState<*>,
            oauthInProgressHolder: MutableState<*>,
            mainStateHolder: State<*>,
            oauthWebViewOpenHolder: State<*>,
            vm: MainViewModel,
            showConsentDialogHolder: MutableState<*>,
            showReLoginPinPromptHolder: MutableState<*>,
            offlinePinForceNewHolder: MutableState<*>,
            oauthSkipToDashboardHolder: MutableState<*>,
            activity: MainActivity,
            pendingAccessTokenHolder: MutableState<*>,
            pendingRefreshTokenHolder: MutableState<*>,
            pendingExpiresInSecondsHolder: MutableState<*>,
            pendingOidcDisplayEmailHolder: MutableState<*>,
            route: ShellRoute,
            context: Context,
            dashboardVm: DashboardViewModel,
            dashboardStateHolder: State<*>,
            composeBootstrapDone: Boolean,
            appUpdateVm: AppUpdateViewModel,
            oauthWebViewWasShownHolder: MutableState<*>,
            showStartupLoaderHolder: MutableState<*>,
            appUpdateStateHolder: State<*>,
            notificationsHolder: State<*>,
            oauthFlowActiveHolder: State<*>,
            composer: Composer,
            changed: Int,
        ) {
            // These casts rely on each holder argument sitting in its parameter's position;
            // swapped holders of different types fail only later, on read.
            val screen = screenHolder.typed<ShellRoute>()
            val oidcStarted = oidcStartedHolder.typed<Boolean>()
            val oauthInProgress = oauthInProgressHolder.typed<Boolean>()
            val showConsentDialog = showConsentDialogHolder.typed<Boolean>()
            val showReLoginPinPrompt = showReLoginPinPromptHolder.typed<Boolean>()
            val offlinePinForceNew = offlinePinForceNewHolder.typed<Boolean>()
            val oauthSkipToDashboard = oauthSkipToDashboardHolder.typed<Boolean>()
            val oauthWebViewWasShown = oauthWebViewWasShownHolder.typed<Boolean>()
            val pendingAccessToken = pendingAccessTokenHolder.typed<String?>()
            val pendingRefreshToken = pendingRefreshTokenHolder.typed<String?>()
            val pendingExpiresInSeconds = pendingExpiresInSecondsHolder.typed<Long?>()
            val pendingOidcDisplayEmail = pendingOidcDisplayEmailHolder.typed<String?>()
            @Suppress("UNCHECKED_CAST")
            val mainState = mainStateHolder as State<MainUiState>
            // The same routing as Shell's remembered lambdas, rebuilt on each call; both check
            // connectivity when they run.
            val goLoginOrGate = {
                screen.value = if (context.isValidatedInternetConnected()) ShellRoute.Login else ShellRoute.OfflineNoInternet
            }
            val routeAfterOfflineAuth = {
                screen.value = if (context.isValidatedInternetConnected()) ShellRoute.ProjectSelect
                else ShellRoute.ProjectSelectOfflineRequired
            }
            // A new client is created on every invocation, before startOAuthSignInIfIdle decides
            // whether to start at all.
            val startSignIn = {
                startOAuthSignInIfIdle(
                    activity, oauthInProgress, oauthWebViewOpenHolder.typedState(), isNetworkConnected, goLoginOrGate,
                    OAuthLoginClientFactory.createClient(), vm, screen, oidcStarted, oauthWebViewWasShown, oauthSkipToDashboard,
                    showReLoginPinPrompt, offlinePinForceNew, pendingOidcDisplayEmail, pendingAccessToken, pendingRefreshToken,
                    pendingExpiresInSeconds, showConsentDialog,
                )
            }
            // These two adapters pass offline PIN checks and profile removal to the view model as
            // suspend functions.
            val verifyOffline: suspend (String?, String?, String) -> OfflinePinLoginResult =
                { pilotId, accountId, pin -> vm.verifyOfflineLogin(pilotId, accountId, pin) }
            val removeProfile: suspend (String?, String?) -> Unit = { pilotId, accountId -> vm.removeSavedProfile(pilotId, accountId) }
            // Built on each call, then run below in the caller's composition.
            val content: @Composable () -> Unit = {
                val ui = mainState.value
                Box(Modifier.fillMaxSize()) {
                    // The splash needs only one of the two flags: the saved startup flag or a
                    // false composeBootstrapDone, which is false again after recreation.
                    if (showStartupLoaderHolder.read<Boolean>() || !composeBootstrapDone) {
                        StartupBrandSplashContent()
                    } else {
                        // route is the value Shell read at its last recomposition.
                        when (route) {
                            // Offline login is offered only when at least one saved pilot or
                            // account exists. The awaiting state shown on this screen uses the
                            // derived OAuth-active flag.
                            ShellRoute.Login, ShellRoute.OAuth -> LoginStartScreen(
                                onSignInNewProfile = startSignIn,
                                pilots = ui.pilots,
                                accounts = ui.accounts,
                                onOfflineVerified = routeAfterOfflineAuth,
                                verifyOfflineLogin = verifyOffline,
                                offlineAvailable = ui.pilots.isNotEmpty() || ui.accounts.isNotEmpty(),
                                isOAuthAwaiting = oauthFlowActiveHolder.read<Boolean>(),
                                isBusy = ui.isSyncingIdentity,
                                onRemoveProfile = removeProfile,
                            )
                            // Shows the opening text until oauthWebViewWasShown is set, and the
                            // loading text after that.
                            ShellRoute.OAuthAwaiting -> OAuthAwaitingScreen(
                                messageRes = if (oauthWebViewWasShown.value) R.string.oauth_loading_sign_in else R.string.oauth_opening_sign_in,
                            )
                            // Session restore reuses the awaiting screen with the
                            // dashboard-loading text.
                            ShellRoute.SessionRestore -> OAuthAwaitingScreen(messageRes = R.string.oauth_loading_dashboard)
                            // Login-again runs routeToLogin in the composition scope; the PIN
                            // button goes to OfflinePin.
                            ShellRoute.Setup -> LoginSuccessScreen(
                                userIdentity = ui.user,
                                userImageUrl = ui.user?.imageUrl,
                                onLoginAgain = { scope.launch { routeToLogin(screen) } },
                                onNavigateToOfflinePin = { screen.value = ShellRoute.OfflinePin },
                            )
                            // requireNewPin follows offlinePinForceNew, which the PIN prompt's
                            // set-new choice turns on; continuing clears it before moving on.
                            ShellRoute.OfflinePin -> OfflinePinScreen(
                                existingPin = ui.user?.offlinePin.orEmpty(),
                                onSavePin = rememberSaveOfflinePinAction(vm),
                                onContinue = {
                                    offlinePinForceNew.value = false
                                    enterMainAfterPinUnlock(routeAfterOfflineAuth)
                                },
                                requireNewPin = offlinePinForceNew.value,
                            )
                            // Retry does nothing until internet is validated; then the route goes
                            // to SessionRestore, which the route effect picks up.
                            ShellRoute.OfflineNoInternet -> NoInternetOfflineGateScreen(
                                onRetry = { if (context.isValidatedInternetConnected()) screen.value = ShellRoute.SessionRestore },
                                onUseOfflineLogin = { screen.value = ShellRoute.OfflinePinLogin },
                            )
                            // Cancel goes back through goLoginOrGate, so without internet it
                            // returns to the gate instead of login.
                            ShellRoute.OfflinePinLogin -> OfflinePinLoginScreen(
                                pilots = ui.pilots,
                                accounts = ui.accounts,
                                onVerified = routeAfterOfflineAuth,
                                onCancel = goLoginOrGate,
                                onContinueWithCuro = startSignIn,
                                verifyOfflineLogin = verifyOffline,
                                isLoading = ui.isLoadingPilots,
                                onRemoveProfile = removeProfile,
                            )
                            // Both project routes share this screen, and project selection is
                            // disabled while offline.
                            ShellRoute.ProjectSelect, ShellRoute.ProjectSelectOfflineRequired -> {
                                val navigateToMain = rememberNavigateToMainAction(screen)
                                ProjectSelectionScreen(
                                    enabled = isNetworkConnected,
                                    onProjectSelected = { scope.launch(block = navigateToMain) },
                                    // A view model per entry of the route, so that each entry lists the projects of the
                                    // account signed in at that moment.
                                    model = hiltViewModel(key = rememberSaveable { UUID.randomUUID().toString() }),
                                )
                            }
                            ShellRoute.Main -> {
                                @Suppress("UNCHECKED_CAST")
                                MainScreen(
                                    shellState = ui,
                                    dashboardState = dashboardStateHolder.read<DashboardUiState>(),
                                    isOnline = isNetworkConnected,
                                    onSyncAllFlightLogs = { dashboardVm.syncAllFlightLogs(userInitiated = true) },
                                    onSyncRecentFlight = rememberSyncRecentFlightLogFunction(dashboardVm),
                                    onOpenFlightLogDetail = rememberOpenFlightLogDetailFunction(dashboardVm),
                                    onCloseFlightLogDetail = rememberCloseFlightLogDetailFunction(dashboardVm),
                                    onDashboardAction = rememberOpenDjiStorageAccessSettingsFunction(dashboardVm),
                                    onResetOfflinePin = rememberResetOrSetOfflinePinAction(vm, activity, context, scope, mainState),
                                    onDeleteCurrentAccountPin = rememberClearOfflinePinAction(vm, activity, context, scope),
                                    onVerifyCurrentPin = rememberMatchesOfflinePinAction(vm),
                                    onLogout = remember(vm) {
                                        // Remembered per view model. The holders it captures are
                                        // the same objects for the whole composition, so one
                                        // instance stays valid.
                                        LogoutAction(
                                            activity, vm, screen, oidcStarted, oauthInProgress, showConsentDialog,
                                            showReLoginPinPrompt, offlinePinForceNew, oauthSkipToDashboard,
                                        )
                                    },
                                )
                            }
                        }
                        // Drawn above whatever route is showing. Allow clears the token values but
                        // keeps the display email, and continues to Setup. Cancel also drops the
                        // email and the stored OAuth session, keeping the offline window, then
                        // goes to login or the gate.
                        if (showConsentDialog.value) {
                            OAuthConsentDialog(
                                onAllow = {
                                    showConsentDialog.value = false
                                    pendingAccessToken.value = null
                                    pendingRefreshToken.value = null
                                    pendingExpiresInSeconds.value = null
                                    screen.value = ShellRoute.Setup
                                },
                                onCancel = {
                                    showConsentDialog.value = false
                                    pendingAccessToken.value = null
                                    pendingRefreshToken.value = null
                                    pendingExpiresInSeconds.value = null
                                    pendingOidcDisplayEmail.value = null
                                    activity.tokenStore.clearOAuthSessionKeepOfflineWindow()
                                    goLoginOrGate()
                                },
                            )
                        }
                        // Setting a new PIN puts the PIN screen into new-PIN mode. Keeping the
                        // current PIN continues to project selection only when
                        // oauthSkipToDashboard is set; otherwise the route stays as it is.
                        if (showReLoginPinPrompt.value) {
                            ReLoginPinPromptDialog(
                                onSetNewPin = {
                                    showReLoginPinPrompt.value = false
                                    offlinePinForceNew.value = true
                                    screen.value = ShellRoute.OfflinePin
                                },
                                onKeepCurrentPin = {
                                    showReLoginPinPrompt.value = false
                                    if (oauthSkipToDashboard.value) routeAfterOfflineAuth()
                                },
                            )
                        }
                        // Update dialogs sit on top of every route once the splash is gone; each
                        // action goes straight to the update view model.
                        AppUpdateDialogs(
                            state = appUpdateStateHolder.read<AppUpdateUiState>(),
                            onConfirmUpdate = appUpdateVm::onConfirmUpdate,
                            onDismissUpdate = appUpdateVm::onDismissUpdate,
                            onDismissMaintenance = appUpdateVm::onDismissMaintenance,
                            onOpenInstallPermissionSettings = appUpdateVm::openInstallPermissionSettings,
                            onInstallPermissionDismissed = appUpdateVm::onInstallPermissionDismissed,
                            onRetryDownload = appUpdateVm::retryDownload,
                            onDismissDownload = appUpdateVm::onDismissDownload,
                        )
                    }
                    // Placed outside the splash branch, so notifications show over the splash as
                    // well.
                    InAppNotificationHost(
                        notifications = notificationsHolder.read<List<InAppNotification>>(),
                        onDismiss = activity.notificationManager::dismiss,
                    )
                }
            }
            // Runs the content directly with the caller's composer and change flags, instead of
            // through a call site of its own.
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, changed)
        }

        /**
         * Unchecked like typed(); used to pass the open-WebView holder where a State<Boolean> is
         * expected.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> State<*>.typedState() = this as State<T>
    }
}
