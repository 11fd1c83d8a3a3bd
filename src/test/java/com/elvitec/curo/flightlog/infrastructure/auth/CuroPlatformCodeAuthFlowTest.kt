/*
 * Runs the OIDC code flow built by CuroCodeAuthFlowFactory against the authorization server that
 * StubServers starts, with the test standing in for the redirect activity. signIn starts
 * getAccessToken on the main dispatcher and idles the looper until the flow launches an activity
 * for a result. It then lets the caller turn the authorize URL into a result code and URI,
 * delivers that result, and pumps the looper for up to 20 seconds until the Deferred completes.
 * The tests then read either the tokens or the exception the Deferred ended with.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import com.elvitec.curo.flightlog.StubServers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.publicvalue.multiplatform.oidc.OpenIdConnectException
import org.publicvalue.multiplatform.oidc.types.remote.AccessTokenResponse
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * OIDC sign-in through the flow MainActivity's factory builds, against the stand-in authorization
 * server (stubs/). The test plays the redirect activity: it opens the authorize URL and hands back
 * the URI it redirects to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CuroPlatformCodeAuthFlowTest {
    /**
     * This client does not follow redirects, so the Location header of the authorize response can
     * be captured.
     */
    private val authorizeClient = OkHttpClient.Builder().followRedirects(false).build()

    private fun signIn(redirect: (authorizeUrl: String) -> Pair<Int, Uri?>): Deferred<AccessTokenResponse> {
        StubServers.ensureStarted()
        // The factory is given the activity after create but before start and resume.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val factory = CuroCodeAuthFlowFactory(controller.get())
        val activity = controller.start().resume().get()
        // Main.immediate starts the flow at once on the test thread and runs it up to its first
        // suspension.
        val tokens = CoroutineScope(Dispatchers.Main.immediate).async {
            factory.createAuthFlow(OAuthLoginClientFactory.createClient()).getAccessToken()
        }
        // Idling the looper lets the flow reach the point where it launches the redirect activity.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        val (resultCode, uri) = redirect(started.intent.getStringExtra("url")!!)
        // A null URI gives a null data intent, in the same way a cancelled WebView returns.
        shadowOf(activity).receiveResult(started.intent, resultCode, uri?.let { Intent().setData(it) })
        val end = System.currentTimeMillis() + 20_000
        // The loop pumps the main looper for at most 20 s. On timeout the Deferred is returned
        // still active, and getCompleted on it would throw IllegalStateException.
        while (!tokens.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return tokens
    }

    private fun authorize(url: String): Uri =
        authorizeClient.newCall(Request.Builder().url(url).build()).execute().use { Uri.parse(it.header("Location")) }

    @Test
    fun signInGetsTokensFromTheAuthorizationServer() {
        // getCompleted throws if the flow failed, so reaching the next line means tokens were
        // issued.
        val tokens = signIn { url -> Activity.RESULT_OK to authorize(url) }.getCompleted()

        assertTrue(tokens.access_token.isNotBlank())
        // With no email captured from the web page, the email is resolved from the token response
        // alone.
        assertEquals("alex.morgan@pilots.example", OidcDisplayEmailResolver.resolve(tokens, webCapturedEmail = null))
    }

    @Test
    fun cancelledOrForeignRedirectFailsTheSignIn() {
        val cancelled = signIn { Activity.RESULT_CANCELED to null }
        // A cancelled result with no URI fails the flow with AuthenticationFailure.
        assertTrue(cancelled.getCompletionExceptionOrNull() is OpenIdConnectException.AuthenticationFailure)

        val foreignState = signIn { url ->
            val redirect = authorize(url)
            // Inserting other after state= changes the state value, so it no longer matches the
            // one sent and the flow rejects it with Invalid state.
            Activity.RESULT_OK to Uri.parse(redirect.toString().replace("state=", "state=other"))
        }
        assertEquals("Invalid state", foreignState.getCompletionExceptionOrNull()?.message)
    }
}
