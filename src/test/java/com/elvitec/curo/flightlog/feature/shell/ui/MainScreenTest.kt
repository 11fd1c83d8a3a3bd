/*
 * Renders the whole MainScreen from a fixed shell state and dashboard state. It checks that the
 * flight list, the per-flight sync button and the account page route their taps to the callbacks
 * passed in. The state holds one queued record and a signed-in user who has a PIN, so the account
 * page offers the change action. The PIN callbacks simply succeed, because only navigation and
 * callback wiring are under test. Each routed tap appends to calls, and the final order of that
 * list is asserted.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState
import com.elvitec.curo.flightlog.feature.shell.MainUiState
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp")
class MainScreenTest {
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun shellShowsTheFlightsAndTheSignedInAccountAndPassesItsActionsOn() {
        val calls = mutableListOf<String>()
        // offlinePin is set, so the account page treats the user as having a PIN and offers Change
        // offline PIN.
        val user = UserIdentity(
            id = "user-42", name = "Ann Lee", accountName = null, imageUrl = null, isAdmin = false,
            demoEnabled = false, offlinePin = "2468", email = "ann@pilots.example",
        )
        // Only the file name part of filePath is expected to appear in the list, and the first
        // click finds it by that name.
        val item = RecentFlightLogUiItem(
            id = "a", filePath = "/sdcard/DJI/FlightRecord/DJIFlightRecord_a.txt",
            detectedAtEpochMs = 1_700_000_000_000, status = FlightLogStatus.QUEUED,
        )
        compose.setContent {
            CuroFlightLogTheme {
                MainScreen(
                    shellState = MainUiState(user = user, isLoadingPilots = false),
                    dashboardState = DashboardUiState(recentLogs = listOf(item), hasDjiStorageAccess = true, isBatchSyncing = true),
                    isOnline = true,
                    onSyncAllFlightLogs = { calls += "syncAll" },
                    onSyncRecentFlight = { calls += "sync:${it.id}" },
                    onOpenFlightLogDetail = { calls += "open:${it.id}" },
                    onCloseFlightLogDetail = {},
                    onResetOfflinePin = { _, _ -> ResetOfflinePinResult.Success },
                    onDeleteCurrentAccountPin = {},
                    onVerifyCurrentPin = { true },
                    onLogout = { calls += "logout" },
                )
            }
        }
        // Tapping the row reaches onOpenFlightLogDetail for item a.
        compose.onNodeWithText("DJIFlightRecord_a.txt").performClick()
        // Sync reaches onSyncRecentFlight for this item and not onSyncAllFlightLogs, as the
        // asserted list shows.
        compose.onNodeWithText("Sync").performClick()

        // More than one node carries the text Account, so the first match is clicked.
        compose.onAllNodesWithText("Account")[0].performClick()
        compose.onAllNodesWithText("Ann Lee")[0].assertExists()
        compose.onAllNodesWithText("Change offline PIN")[0].assertExists()
        compose.onNodeWithText("Log out").performClick()
        // The first Log out opens the confirmation; its own Log out button is the second match,
        // and only that one calls onLogout.
        compose.onAllNodesWithText("Log out")[1].performClick()
        // syncAll is absent from the list, so the batch sync callback was never reached.
        assertEquals(listOf("open:a", "sync:a", "logout"), calls)
    }
}
