/*
 * Runs the whole online sign-in through MainActivity under Robolectric, with the test playing the
 * part of the WebView. It waits until MainActivity starts the redirect activity for a result, then
 * fetches the authorize URL itself to capture the redirect. It hands that redirect back as the
 * activity's result. The Compose rule then waits for the consent button, taps it, and waits for
 * the signed-in account's name to appear. StubServers must be running and the app must be online
 * before launch, because the token exchange and the identity fetch use the network.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.CuroFlightLogApp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.StartAppTest
import com.elvitec.curo.flightlog.StubServers
import com.elvitec.curo.flightlog.infrastructure.auth.CuroHandleRedirectActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Online sign-in from the login screen: MainActivity opens the OAuth WebView activity, the
 * redirect it returns is exchanged for tokens at the stand-in server, the identity is fetched, and
 * an account without a PIN is asked for consent, then welcomed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class OAuthSignInTest {

    /**
     * This rule has no activity of its own, because ActivityScenario launches MainActivity and the
     * rule attaches to whatever it shows.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun signInReturnsThroughConsentToTheSignedInAccount() {
        StubServers.ensureStarted()
        val app = ApplicationProvider.getApplicationContext<CuroFlightLogApp>()
        StartAppTest.goOnline(app)
        // After launch, the Compose test clock is advanced past the splash so the login button
        // exists before it is clicked.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.mainClock.advanceTimeBy(StartAppTest.SPLASH_MS)
            compose.onNodeWithText(app.getString(R.string.login_continue_with_curo)).performClick()

            lateinit var started: Intent
            // The test polls for up to 10 s for the intent the button starts for a result. Peeking
            // leaves the intent queued, and the first non-null intent is kept in started.
            compose.waitUntil(10_000) {
                var next: Intent? = null
                scenario.onActivity { next = shadowOf(it).peekNextStartedActivityForResult()?.intent }
                next?.also { started = it } != null
            }
            assertEquals(CuroHandleRedirectActivity::class.java.name, started.component?.className)
            // The url extra holds the authorize URL the WebView would have loaded; authorize turns
            // it into the redirect URI.
            val redirect = authorize(started.getStringExtra("url")!!)
            // The result is delivered as RESULT_OK with the redirect URI as data, in the same way
            // the WebView activity returns it.
            scenario.onActivity {
                shadowOf(it).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.parse(redirect)))
            }

            val allow = app.getString(R.string.oauth_consent_allow)
            // The wait is longer here because the token exchange and the identity fetch both
            // happen before the consent button appears.
            compose.waitUntil(20_000) { compose.onAllNodesWithText(allow).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(allow).performClick()
            // The signed-in screen is recognised by the account's display name, matched as a
            // substring.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Alex Morgan", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    /** What the WebView would do: open the authorize URL and take the redirect it answers with. */
    private fun authorize(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header of the first response is the redirect
        // URI itself and not the page it points to.
        connection.instanceFollowRedirects = false
        return try {
            connection.getHeaderField("Location")
        } finally {
            // Disconnect runs in finally, so the connection is released even if reading the header
            // throws.
            connection.disconnect()
        }
    }
}
