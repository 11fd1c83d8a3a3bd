/*
 * MainScreen lays out the signed-in shell: a sidebar, a thin divider and a main pane whose body
 * switches between dashboard, sync history and account settings. All of it sits in one full-size
 * Box, where a map prewarm host lies underneath and the flight log detail and dialogs are stacked
 * above. Navigation, reset-PIN visibility and the pending confirmation are kept in remembered
 * local state. Everything else comes in through shellState and dashboardState, and user actions go
 * back out through the callbacks. The detail view appears only while
 * dashboardState.flightLogDetail is non-null, so closing it depends on onCloseFlightLogDetail
 * clearing that value upstream.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.feature.auth.ui.ResetPinDialog
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState
import com.elvitec.curo.flightlog.feature.dashboard.ui.DashboardScreen
import com.elvitec.curo.flightlog.feature.flightlogdetail.ui.FlightLogDetailScreen
import com.elvitec.curo.flightlog.feature.shell.MainUiState
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.command.CommandMainBackground
import com.elvitec.curo.flightlog.feature.shell.ui.command.CommandMainHeader
import com.elvitec.curo.flightlog.feature.shell.ui.command.CommandSidebar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel
import com.elvitec.curo.flightlog.feature.synchistory.ui.SyncHistoryScreen
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumMapPrewarmHost

/**
 * Renders the shell from the two state objects and forwards actions to the caller. The suspend
 * callbacks are not called here; they are passed unchanged to the reset-PIN dialog and the
 * confirmation overlay, which run them.
 */
@Composable
fun MainScreen(
    shellState: MainUiState,
    dashboardState: DashboardUiState,
    isOnline: Boolean,
    onSyncAllFlightLogs: () -> Unit,
    onSyncRecentFlight: (RecentFlightLogUiItem) -> Unit,
    onOpenFlightLogDetail: (RecentFlightLogUiItem) -> Unit,
    onCloseFlightLogDetail: () -> Unit,
    onDashboardAction: () -> Unit = {},
    onResetOfflinePin: suspend (String, String) -> ResetOfflinePinResult,
    onDeleteCurrentAccountPin: suspend () -> Unit,
    onVerifyCurrentPin: suspend (String) -> Boolean,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with plain remember, so it starts at Dashboard again whenever MainScreen leaves
    // composition and comes back.
    var destination by remember { mutableStateOf(MainDestination.Dashboard) }
    // Set to true only from account settings and cleared only by the dialog's onDismiss.
    var showResetPin by remember { mutableStateOf(false) }
    // Null means no confirmation overlay; DeletePin or Logout chooses which confirmation the
    // overlay shows.
    var confirm by remember { mutableStateOf<AccountSettingsConfirm?>(null) }
    // Children are drawn in declaration order unless zIndex says otherwise. The detail view at 10
    // therefore ends up below the dialogs at 20, even though it is declared after them.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Keep the map host warm only while no detail view or batch sync is active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            dashboardState.flightLogDetail == null &&
            !dashboardState.isBatchSyncing
        ) {
            // Declared first, so the Row, which fills the Box and paints its own background,
            // covers it. The host is composed only on API level M or higher, and it is removed
            // while a detail view is open or a batch sync is running.
            CesiumMapPrewarmHost(Modifier.fillMaxSize())
        }
        Row(
            Modifier
                .fillMaxSize()
                .background(DashboardChromeColors.main)
                .statusBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The sidebar changes destination directly through onDestinationSelected and
            // onAccountSettings. Only Sync All leaves this composable, through
            // onSyncAllFlightLogs.
            CommandSidebar(
                identity = shellState.user,
                isOnline = isOnline,
                lastSyncedMs = dashboardState.lastSyncedEpochMs,
                pendingFiles = dashboardState.lastSyncedFileCount,
                isSyncing = dashboardState.isBatchSyncing,
                ui = dashboardState.batchSyncProgress,
                selectedDestination = destination,
                onDestinationSelected = { dest -> destination = dest },
                onSyncAll = onSyncAllFlightLogs,
                onAccountSettings = { destination = MainDestination.AccountSettings },
            )
            // A 1 dp vertical border between the sidebar and the main pane.
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(DashboardChromeColors.border)
            )
            // weight(1f) gives the main pane all the width left after the sidebar and the divider.
            CommandMainBackground(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    CommandMainHeader(isOnline = isOnline)
                    // The header keeps its natural height, and this weighted Box fills whatever
                    // vertical space is left below it.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        when (destination) {
                            MainDestination.Dashboard -> {
                                DashboardScreen(
                                    state = dashboardState,
                                    isOnline = isOnline,
                                    ownerId = shellState.user?.id,
                                    onSyncFlight = onSyncRecentFlight,
                                    onOpenFlightLogDetail = onOpenFlightLogDetail,
                                    onDismissSyncError = {},
                                    onAction = onDashboardAction,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                            MainDestination.SyncHistory -> {
                                // The ViewModel is only requested while this branch is composed,
                                // and hiltViewModel scopes it to the nearest ViewModelStoreOwner.
                                // collectAsState re-renders the list whenever runs emits.
                                val vm: SyncHistoryViewModel = hiltViewModel()
                                val runs by vm.runs.collectAsState()
                                SyncHistoryScreen(
                                    runs = runs,
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                            MainDestination.AccountSettings -> {
                                // Name values are trimmed and blank ones become null, so a name of
                                // "  " arrives as null. hasOfflinePin validates the stored PIN, or
                                // an empty string when the user or PIN is null.
                                val user = shellState.user
                                AccountSettingsContent(
                                    displayName = user?.name?.trim()?.takeIf { it.isNotEmpty() },
                                    displayEmail = user?.displayEmailOrNull,
                                    memberSinceIso = user?.id?.trim()?.takeIf { it.isNotEmpty() },
                                    hasOfflinePin = OfflinePinRules.isValid(user?.offlinePin.orEmpty()),
                                    onBack = { destination = MainDestination.Dashboard },
                                    onResetPin = { showResetPin = true },
                                    onRequestDeletePin = {
                                        confirm = AccountSettingsConfirm.DeletePin
                                    },
                                    onLogout = {
                                        confirm = AccountSettingsConfirm.Logout
                                    },
                                    modifier = Modifier.fillMaxSize(),
                                )
                            }
                        }
                    }
                }
            }
        }
        // The overlay stays up while confirm is non-null. A confirmed PIN delete clears confirm
        // and goes back to Dashboard. A confirmed logout just calls onLogout and leaves confirm as
        // it is.
        confirm?.let { currentConfirm ->
            AccountSettingsConfirmOverlay(
                confirm = currentConfirm,
                onDismiss = { confirm = null },
                onDeleteOfflinePinConfirmed = {
                    confirm = null
                    destination = MainDestination.Dashboard
                },
                onDeleteCurrentAccountPin = onDeleteCurrentAccountPin,
                onVerifyCurrentPin = onVerifyCurrentPin,
                onLogoutConfirmed = onLogout,
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(20f),
            )
        }
        if (showResetPin) {
            val currentUser = shellState.user
            // Worked out again here from the current user, so the dialog learns whether a valid
            // PIN already exists. That tells it whether this is a reset or a first-time setup.
            val hasOfflinePin = OfflinePinRules.isValid(currentUser?.offlinePin.orEmpty())
            ResetPinDialog(
                onDismiss = { showResetPin = false },
                onResetPin = onResetOfflinePin,
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(20f),
                isReset = hasOfflinePin,
            )
        }
        // Drawn at zIndex 10, above the whole shell but below the PIN dialog and the confirmation
        // overlay. Back is handled entirely by the caller through onCloseFlightLogDetail.
        dashboardState.flightLogDetail?.let { detailUiState ->
            FlightLogDetailScreen(
                state = detailUiState,
                isOnline = isOnline,
                onBack = onCloseFlightLogDetail,
                modifier = Modifier
                    .fillMaxSize()
                    .zIndex(10f),
            )
        }
    }
}
