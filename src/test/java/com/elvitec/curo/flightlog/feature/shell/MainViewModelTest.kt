/*
 * Drives MainViewModel against an AppGraph that starts online, covering the whole offline-PIN and
 * saved-session lifecycle. Every test first runs signedInWithPin, which signs in, stores the PIN
 * 1357 and confirms the account then has a PIN. Each test then changes one thing: it closes the
 * session, turns g.online off, rewrites the directory entry for u-1042, or resets, deletes or
 * removes. The graph's token store, pilot directory and identity repository are the shared state
 * the view model changes, and the tests read them directly to check each result.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.app.Application
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.feature.shell.ui.confirmDeletePin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The PIN and session jobs of the shell through MainViewModel, signed in at the stand-in portal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {
    /**
     * The graph starts online so the sign-in in signedInWithPin can complete; a test that needs
     * offline behaviour sets g.online to false itself.
     */
    private val g = AppGraph(online = true)
    /**
     * The view model comes from the same graph, so whatever it changes shows up in g.tokenStore,
     * g.directory and g.identityRepo.
     */
    private val vm = g.mainViewModel()

    /** Online sign-in's end state: signed in, identity fetched, then the PIN set for it. */
    private fun signedInWithPin() = runBlocking {
        g.signIn()
        assertEquals(LoggedInPinStatus.NeedsPin, vm.refreshLoggedInAccountPin())
        // A PIN containing a letter is refused and nothing is stored, so 1357 on the next line is
        // the first PIN kept.
        assertFalse(vm.saveOfflinePin("12a4"))
        assertTrue(vm.saveOfflinePin("1357"))
        assertEquals(LoggedInPinStatus.HasPin, vm.refreshLoggedInAccountPin())
    }

    @Test
    fun setPinThenLogoutThenOfflinePinLoginRestoresTheSavedSession() = runBlocking {
        signedInWithPin()
        // The access token is captured before logout so the test can check that PIN login brings
        // back this same token rather than a new one.
        val access = g.tokenStore.getAccessToken()
        vm.closeActiveSession()
        assertNull(g.tokenStore.getAccessToken())
        assertNull(g.directory.currentSubjectId())
        // From here the graph is offline, so session restore cannot refresh anything and stops at
        // OFFLINE_GATE.
        g.online = false
        assertEquals(SessionRestoreResult.OFFLINE_GATE, vm.performSessionRestore())

        // A wrong PIN must return InvalidPin and leave the offline unlock unset.
        assertEquals(OfflinePinLoginResult.InvalidPin, vm.verifyOfflineLogin(null, "u-1042", "0000"))
        assertFalse(g.tokenStore.isOfflineUnlockedValid())
        assertEquals(OfflinePinLoginResult.Success, vm.verifyOfflineLogin(null, "u-1042", "1357"))
        assertTrue(g.tokenStore.isOfflineUnlockedValid())
        assertEquals(access, g.tokenStore.getAccessToken())
        // Once the PIN has unlocked the session, restore goes straight to MAIN even though the
        // graph is still offline.
        assertEquals(SessionRestoreResult.MAIN, vm.performSessionRestore())
    }

    @Test
    fun savedAccountWhoseRefreshIsRejectedOnlineIsReportedExpired() = runBlocking {
        signedInWithPin()
        vm.closeActiveSession()
        // The saved entry is replaced by a record the server rejects while the graph is still
        // online, so even the correct PIN 1357 yields SavedSignInExpired and no unlock.
        g.directory.write("u-1042", PilotTokenRecord(null, "revoked", 0))
        assertEquals(OfflinePinLoginResult.SavedSignInExpired, vm.verifyOfflineLogin(null, "u-1042", "1357"))
        assertFalse(g.tokenStore.isOfflineUnlockedValid())
    }

    @Test
    fun resetPinNeedsTheCurrentOne() = runBlocking {
        signedInWithPin()
        // The two-digit new PIN gives InvalidPin even though 1357 is the correct current PIN.
        assertEquals(ResetOfflinePinResult.InvalidPin, vm.resetOfflinePin("1357", "24"))
        // A well-formed new PIN with the wrong current PIN gives IncorrectCurrentPin, and the
        // stored PIN stays 1357.
        assertEquals(ResetOfflinePinResult.IncorrectCurrentPin, vm.resetOfflinePin("0000", "2468"))
        assertEquals(ResetOfflinePinResult.Success, vm.resetOfflinePin("1357", "2468"))
        assertTrue(vm.matchesCurrentOfflinePin("2468"))
        assertFalse(vm.matchesCurrentOfflinePin("1357"))
    }

    @Test
    fun deletePinOnlyAfterTheCurrentPinIsVerified() = runBlocking {
        signedInWithPin()
        val errors = mutableListOf<Boolean>()
        var dismissed = false
        // confirmDeletePin gets the verifier, the typed PIN and the clearing action. The fourth
        // lambda records that the dialog was dismissed, the sixth collects the error flag it is
        // given, and the rest do nothing.
        suspend fun confirm(pin: String) = confirmDeletePin(
            vm::matchesCurrentOfflinePin, pin, vm::clearOfflinePin, { dismissed = true }, {}, { errors += it }, {}, {},
        )
        // With a wrong PIN, one true error flag is reported and the identity row stays in place.
        confirm("9999")
        assertEquals(listOf(true), errors)
        assertEquals(1, g.identityRepo.observeIdentities().first().size)
        // With the correct PIN the dialog is dismissed, and clearing the PIN leaves the identity
        // list empty.
        confirm("1357")
        assertTrue(dismissed)
        assertTrue(g.identityRepo.observeIdentities().first().isEmpty())
    }

    @Test
    fun removedProfileLosesItsRowAndItsTokens() = runBlocking {
        signedInWithPin()
        vm.closeActiveSession()
        // Removing the saved profile after logout must drop both the identity row and the token
        // record stored in the directory.
        vm.removeSavedProfile(null, "u-1042")
        assertTrue(g.identityRepo.observeIdentities().first().isEmpty())
        assertNull(g.directory.read("u-1042"))
    }
}
