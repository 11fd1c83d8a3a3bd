/*
 * Robolectric Compose tests render DashboardScreen from fixed DashboardUiState values with two
 * sample rows: one failed with a sync error and one uploaded. Each callback is recorded as a
 * string. Because the state is passed in once and never changes, only UI that the screen drives
 * itself can change: the search field, filter clearing, the error dialog and the storage dialog.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState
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
class DashboardScreenTest {
    /**
     * Order 0 puts the host rule outside the compose rule, so its setup runs first.
     */
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * The failed row carries a sync error and drone "Mavic 3", which lets the search tests tell
     * the two rows apart.
     */
    private val failed = RecentFlightLogUiItem(
        id = "a",
        filePath = "/sdcard/DJI/FlightRecord/DJIFlightRecord_a.txt",
        detectedAtEpochMs = 1_700_000_000_000,
        status = FlightLogStatus.FAILED,
        syncErrorMessage = "HTTP 500",
        droneName = "Mavic 3",
    )
    /**
     * The uploaded row is detected 100,000 ms later and flies "Mini 4", the drone the search term
     * matches.
     */
    private val synced = RecentFlightLogUiItem(
        id = "b",
        filePath = "/sdcard/DJI/FlightRecord/DJIFlightRecord_b.txt",
        detectedAtEpochMs = 1_700_000_100_000,
        status = FlightLogStatus.UPLOADED,
        droneName = "Mini 4",
    )
    /**
     * Entries take the form "sync:<id>" or "open:<id>", or the fixed names "dismissError" and
     * "storageSettings".
     */
    private val calls = mutableListOf<String>()

    /**
     * onAction is recorded as "storageSettings" because the storage dialog test expects it to fire
     * only after Allow.
     */
    private fun show(state: DashboardUiState) = compose.setContent {
        CuroFlightLogTheme {
            DashboardScreen(
                state = state,
                isOnline = true,
                ownerId = "pilot-1",
                onSyncFlight = { calls += "sync:${it.id}" },
                onOpenFlightLogDetail = { calls += "open:${it.id}" },
                onDismissSyncError = { calls += "dismissError" },
                onAction = { calls += "storageSettings" },
            )
        }
    }

    @Test
    fun listsTheFlightsAndActsOnEachOne() {
        show(DashboardUiState(recentLogs = listOf(failed, synced), hasDjiStorageAccess = true, pendingUpload = 1, synced = 1))
        compose.onNodeWithText("2 flights").assertExists()
        // onNodeWithText demands exactly one match, so only the failed row may offer Sync. The
        // click is recorded as "sync:a".
        compose.onNodeWithText("Sync").performClick()
        compose.onNodeWithText("DJIFlightRecord_b.txt").performClick()
        // Show error opens a dialog with the row's message. Its OK button maps to
        // onDismissSyncError.
        compose.onNodeWithText("Show error").performClick()
        compose.onNodeWithText("HTTP 500").assertExists()
        compose.onNodeWithText("OK").performClick()
        assertEquals(listOf("sync:a", "open:b", "dismissError"), calls)
    }

    @Test
    fun searchNarrowsTheListAndClearingFiltersBringsItBack() {
        show(DashboardUiState(recentLogs = listOf(failed, synced), hasDjiStorageAccess = true))
        // Neither file name contains "mini", so the term must match the drone name "Mini 4"
        // regardless of case for row b to remain.
        compose.onNode(hasSetTextAction()).performTextInput("mini")
        compose.onNodeWithText("DJIFlightRecord_a.txt").assertDoesNotExist()
        compose.onNodeWithText("DJIFlightRecord_b.txt").assertExists()
        // performTextInput appends, giving "minix", which matches neither row.
        compose.onNode(hasSetTextAction()).performTextInput("x")
        compose.onNodeWithText("No matching flights").assertExists()
        // More than one "Clear filters" node is on screen, so the first one is clicked.
        compose.onAllNodesWithText("Clear filters")[0].performClick()
        compose.onNodeWithText("DJIFlightRecord_a.txt").assertExists()
    }

    @Test
    fun withoutStorageAccessTheDialogLeadsToTheSettingsOnlyWhenAllowed() {
        show(DashboardUiState(hasDjiStorageAccess = false))
        compose.onNodeWithText("Flight record folder not found").assertExists()
        compose.onNodeWithText("Grant access").performClick()
        // Not now only closes the dialog and fires no callback, as the empty list shows.
        compose.onNodeWithText("Not now").performClick()
        assertEquals(emptyList<String>(), calls)
        compose.onNodeWithText("Grant access").performClick()
        // Only Allow, reached after opening the dialog a second time, triggers onAction.
        compose.onNodeWithText("Allow").performClick()
        assertEquals(listOf("storageSettings"), calls)
    }
}
