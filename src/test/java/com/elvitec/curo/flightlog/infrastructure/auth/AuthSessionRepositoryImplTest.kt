/*
 * Exercises access-token refresh through an AppGraph that starts online and signed in, with remote
 * config fetched and u-1042 set as the current subject. Each test overwrites the stored tokens
 * with saveTokens to force one case: a token close to expiry, a token the server rejects, an
 * expired token with an unknown refresh token, and the same expired case while offline. Results
 * are read from the token store, the pilot directory and the session-expired flow.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Application
import com.elvitec.curo.flightlog.AppGraph
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The session's access token is refreshed at the portal; a refresh that fails online ends the session. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthSessionRepositoryImplTest {
    /**
     * Every test starts from this state. Because u-1042 is the current subject, a refreshed token
     * can be copied into u-1042's directory entry.
     */
    private val g = AppGraph(online = true).apply {
        signIn()
        fetchRemoteConfig()
        directory.setCurrentSubjectId("u-1042")
    }

    @Test
    fun expiringTokenIsRefreshedAndMirroredToTheCurrentPilot() = runBlocking {
        val old = g.tokenStore.getAccessToken()
        // The same token is saved again with a 60-second lifetime, which counts as expiring, so
        // ensureAccessTokenValid refreshes it.
        g.tokenStore.saveTokens(old!!, null, 60)
        assertTrue(g.authRepo.ensureAccessTokenValid())
        val fresh = g.tokenStore.getAccessToken()
        assertNotEquals(old, fresh)
        // The new token is also written to the current pilot's directory entry.
        assertEquals(fresh, g.directory.read("u-1042")?.accessToken)
        assertEquals("Alex Morgan", g.identityRepo.refreshIdentity().name)
    }

    @Test
    fun unauthorizedCurrentTokenIsRefreshedAndTheRequestRetried() = runBlocking {
        // The token is still valid by its local lifetime but is rejected by the server, so the
        // identity fetch only succeeds if it refreshes and retries.
        g.tokenStore.saveTokens("rejected-by-server", null, 3600)
        assertEquals("Alex Morgan", g.identityRepo.refreshIdentity().name)
        assertNotEquals("rejected-by-server", g.tokenStore.getAccessToken())
    }

    @Test
    fun rejectedRefreshOfAnExpiredTokenClosesTheSessionAndSignalsExpiry() = runBlocking {
        g.tokenStore.saveTokens(g.tokenStore.getAccessToken()!!, "unknown-refresh", 1)
        // Sleeping 1100 ms passes the 1-second lifetime, so the token is already expired when it
        // is checked.
        Thread.sleep(1100)
        // UNDISPATCHED starts collecting before the refresh runs, so the expiry signal is not
        // missed. If no signal arrives within 5 s, the result is null.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(5_000) { g.authRepo.observeSessionExpired().first() } }
        assertFalse(g.authRepo.ensureAccessTokenValid())
        assertNotNull(expired.await())
        assertNull(g.tokenStore.getAccessToken())
        // The closed session now requires a PIN unlock, and no subject is current.
        assertTrue(g.tokenStore.requiresPinUnlock())
        assertNull(g.directory.currentSubjectId())
        // The directory still keeps the pilot's refresh token after the session is closed.
        assertEquals("unknown-refresh", g.directory.read("u-1042")?.refreshToken)
    }

    @Test
    fun offlineFailedRefreshKeepsTheLocalSession() = runBlocking {
        g.online = false
        g.tokenStore.saveTokens("kept", "unknown-refresh", 1)
        Thread.sleep(1100)
        // While offline the refresh fails, but the stored token and the current subject are both
        // left as they were.
        assertFalse(g.authRepo.ensureAccessTokenValid())
        assertEquals("kept", g.tokenStore.getAccessToken())
        assertEquals("u-1042", g.directory.currentSubjectId())
    }
}
