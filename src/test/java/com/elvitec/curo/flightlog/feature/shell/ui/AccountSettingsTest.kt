/*
 * Renders the account settings pieces on their own inside the app theme, with every callback
 * replaced by a recorder. The tests check what each piece shows and which callback each tap
 * reaches. AccountSettingsContent is checked for its identity lines and for the PIN actions it
 * offers when a PIN exists. AccountSettingsConfirmOverlay is driven in its DeletePin and Logout
 * modes by tapping its buttons and keypad digits. Rule order 0 makes the host activity rule apply
 * before the compose rule at order 1.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elvitec.curo.flightlog.feature.ComposeHostActivityRule
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp")
class AccountSettingsTest {
    /**
     * Order 0 puts the host activity rule outside the compose rule, so the host activity is in
     * place before content is set.
     */
    @get:Rule(order = 0)
    val host = ComposeHostActivityRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun accountPageShowsTheSignedInIdentityAndOffersThePinActionsForItsState() {
        val taps = mutableListOf<String>()
        compose.setContent {
            CuroFlightLogTheme {
                // The value passed as memberSinceIso is the one shown on the page with the prefix
                // Account ID.
                AccountSettingsContent(
                    displayName = "Ann Lee",
                    displayEmail = "ann@pilots.example",
                    memberSinceIso = "user-42",
                    hasOfflinePin = true,
                    onBack = { taps += "back" },
                    onResetPin = { taps += "reset" },
                    onRequestDeletePin = { taps += "delete" },
                    onLogout = { taps += "logout" },
                )
            }
        }
        compose.onNodeWithText("Ann Lee").assertExists()
        compose.onNodeWithText("ann@pilots.example").assertExists()
        compose.onNodeWithText("Account ID: user-42").assertExists()
        // Because hasOfflinePin is true, the page offers changing and deleting the PIN but not
        // setting one.
        compose.onNodeWithText("Set offline PIN").assertDoesNotExist()
        compose.onNodeWithText("Change offline PIN").performClick()
        compose.onNodeWithText("Delete offline PIN").performClick()
        compose.onNodeWithText("Log out").performClick()
        // The taps are recorded in the order made; back was never tapped, so it does not appear.
        assertEquals(listOf("reset", "delete", "logout"), taps)
    }

    @Test
    fun deletingThePinNeedsTheCurrentPinAndAWrongOneDeletesNothing() {
        val tried = mutableListOf<String>()
        var deleted = 0
        var confirmed = 0
        compose.setContent {
            CuroFlightLogTheme {
                // The verifier records every PIN entered and accepts only 2468, so the test can
                // see each attempt and control the outcome.
                AccountSettingsConfirmOverlay(
                    confirm = AccountSettingsConfirm.DeletePin,
                    onDismiss = {},
                    onDeleteOfflinePinConfirmed = { confirmed++ },
                    onDeleteCurrentAccountPin = { deleted++ },
                    onVerifyCurrentPin = { pin -> tried += pin; pin == "2468" },
                    onLogoutConfirmed = {},
                )
            }
        }
        // Delete PIN opens the keypad. Each digit of 1111 is tapped, and the list tried shows that
        // the verifier runs once four digits have been entered.
        compose.onNodeWithText("Delete PIN").performClick()
        "1111".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForIdle()
        // A wrong PIN shows the error text and calls neither delete callback.
        compose.onNodeWithText("Wrong PIN. Try again.").assertExists()
        assertEquals(0, deleted)

        "2468".forEach { compose.onNodeWithText(it.toString()).performClick() }
        compose.waitForIdle()
        // The keypad accepts a second attempt without being reopened, and both attempts reached
        // the verifier in order.
        assertEquals(listOf("1111", "2468"), tried)
        // Only the matching PIN triggers the account PIN deletion and the confirmed callback, once
        // each.
        assertEquals(1, deleted)
        assertEquals(1, confirmed)
    }

    @Test
    fun logoutAsksFirstAndOnlyConfirmingLogsOut() {
        var loggedOut = false
        var dismissed = false
        compose.setContent {
            CuroFlightLogTheme {
                AccountSettingsConfirmOverlay(
                    confirm = AccountSettingsConfirm.Logout,
                    onDismiss = { dismissed = true },
                    onDeleteOfflinePinConfirmed = {},
                    onDeleteCurrentAccountPin = {},
                    onVerifyCurrentPin = { false },
                    onLogoutConfirmed = { loggedOut = true },
                )
            }
        }
        // Cancel only dismisses; the Log out button is then tapped to confirm, and only that tap
        // sets loggedOut.
        compose.onNodeWithText("Cancel").performClick()
        assertTrue(dismissed && !loggedOut)
        compose.onNodeWithText("Log out").performClick()
        assertTrue(loggedOut)
    }
}
