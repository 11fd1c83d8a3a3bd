/*
 * Robolectric Compose tests drive AppUpdateDialogs from one observable AppUpdateUiState and record
 * each callback a click fires as a name in a list. show() sets the state and composes the dialogs
 * once. Because the content reads the snapshot-backed state property, later assignments to it
 * recompose the same dialogs without another setContent. Each test checks the visible text, clicks
 * buttons, and compares the recorded names in order.
 */
package com.elvitec.curo.flightlog.feature.appupdate.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateUiState
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp")
class AppUpdateDialogsTest {
    /**
     * Order 0 makes this rule wrap the compose rule, so its setup runs before the compose rule
     * starts and its teardown runs after it finishes.
     */
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Callback names are appended in click order and compared as a whole list, so a missing, extra
     * or reordered callback fails the test.
     */
    private val calls = mutableListOf<String>()
    /**
     * Held in Compose snapshot state, so assigning a new value after setContent recomposes the
     * dialogs with it.
     */
    private var state by mutableStateOf(AppUpdateUiState())

    private fun show(initial: AppUpdateUiState) {
        state = initial
        compose.setContent {
            CuroFlightLogTheme {
                AppUpdateDialogs(
                    state = state,
                    onConfirmUpdate = { calls += "confirm" },
                    onDismissUpdate = { calls += "dismissUpdate" },
                    onDismissMaintenance = { calls += "dismissMaintenance" },
                    onRetryDownload = { calls += "retry" },
                    onDismissDownload = { calls += "dismissDownload" },
                    onOpenInstallPermissionSettings = { calls += "settings" },
                    onInstallPermissionDismissed = { calls += "permissionDismissed" },
                )
            }
        }
    }

    @Test
    fun updateOfferShowsVersionAndNotesAndReportsTheUsersChoice() {
        // The notes are markdown. The heading "# What's new" is expected to render as the plain
        // text "What's new", and the list item "- Faster sync" as a bullet line.
        show(AppUpdateUiState(showUpdate = true, versionName = "1.2.0", releaseNotes = "# What's new\n- Faster sync"))
        compose.onNodeWithText("Version 1.2.0").assertExists()
        compose.onNodeWithText("What's new").assertExists()
        compose.onNodeWithText("\u2022 Faster sync").assertExists()
        // The callbacks only record their names and never change the state, so the offer stays on
        // screen after Cancel and the second click can still find its button.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Download and install").performClick()
        assertEquals(listOf("dismissUpdate", "confirm"), calls)
    }

    @Test
    fun requiredUpdateCannotBeCancelledAndAFailedDownloadOffersRetry() {
        // No release notes are given, so the fallback text must appear. updateRequired removes the
        // Cancel button.
        show(AppUpdateUiState(showUpdate = true, updateRequired = true))
        compose.onNodeWithText("Bug fixes and improvements.").assertExists()
        compose.onNodeWithText("Cancel").assertDoesNotExist()

        // copy keeps updateRequired = true, so the download-error dialog that replaces the offer
        // must also offer no Cancel.
        state = state.copy(showUpdate = false, errorMessage = "HTTP 404")
        compose.onNodeWithText("HTTP 404").assertExists()
        compose.onNodeWithText("Cancel").assertDoesNotExist()
        compose.onNodeWithText("Retry").performClick()
        assertEquals(listOf("retry"), calls)
    }

    @Test
    fun maintenanceNoticeComesBeforeAnUpdateAndInstallPermissionOpensSettings() {
        // Both the maintenance and update flags are set, but only the maintenance notice may show;
        // the update title must be absent.
        show(AppUpdateUiState(isMaintenance = true, maintenanceMessage = "Back at 18:00", showUpdate = true))
        compose.onNodeWithText("Back at 18:00").assertExists()
        compose.onNodeWithText("Update available").assertDoesNotExist()
        compose.onNodeWithText("OK").performClick()

        // The state is replaced wholesale, which clears the maintenance and update flags, so only
        // the install-permission dialog remains.
        state = AppUpdateUiState(needsInstallPermission = true)
        compose.onNodeWithText("Open settings").performClick()
        // Cancel in this dialog maps to onInstallPermissionDismissed, not to either update
        // callback.
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(listOf("dismissMaintenance", "settings", "permissionDismissed"), calls)
    }
}
