/*
 * Starts CuroHandleRedirectActivity with the intent extras it reads, finds its WebView inside the
 * container, and drives the WebView's client by hand. A page start on the redirect URL must finish
 * the activity with RESULT_OK and that URL as data. Any other page must leave it open. A back
 * press with no history must finish it with RESULT_CANCELED and call the cancel hook on
 * OAuthLoginUiBridge.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The OAuth WebView activity: it returns the redirect it sees, and a back press cancels. */
@RunWith(RobolectricTestRunner::class)
class CuroHandleRedirectActivityTest {

    /**
     * The extra keys, including webview_epheremal_session spelled as it stands, must match the
     * keys the activity reads.
     */
    private fun open(): Pair<CuroHandleRedirectActivity, WebView> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), CuroHandleRedirectActivity::class.java)
            .putExtra("url", "$AUTHORIZE?client_id=curo&redirect_uri=$REDIRECT")
            .putExtra("usewebview", true)
            .putExtra("redirecturl", REDIRECT)
            .putExtra("webview_epheremal_session", false)
        val activity = Robolectric.buildActivity(CuroHandleRedirectActivity::class.java, intent).setup().get()
        // The WebView is taken as the first child of the container.
        val webView = activity.findViewById<FrameLayout>(R.id.oauth_web_view_container)!!.getChildAt(0) as WebView
        return activity to webView
    }

    @Test
    fun navigationToTheRedirectFinishesWithItsUri() {
        val (activity, webView) = open()
        // The activity loads the authorize URL it was given unchanged.
        assertEquals("$AUTHORIZE?client_id=curo&redirect_uri=$REDIRECT", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient

        // A portal page that is not the redirect keeps the activity open.
        client.onPageStarted(webView, "https://www.login-portal.example/login", null)
        assertFalse(activity.isFinishing)

        // A page start on the redirect URL finishes the activity, and the code and state query is
        // returned whole in the result data.
        client.onPageStarted(webView, "$REDIRECT?code=abc&state=xyz", null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(Uri.parse("$REDIRECT?code=abc&state=xyz"), shadowOf(activity).resultIntent.data)
    }

    @Test
    fun backWithoutHistoryCancelsAndTellsTheLoginUi() {
        var cancelled = false
        // The hook is static, so the test resets it to null at the end.
        OAuthLoginUiBridge.onOAuthWebViewCancelled = { cancelled = true }
        val (activity, _) = open()

        // No page has entered the history, so back cancels the sign-in instead of navigating back.
        @Suppress("DEPRECATION")
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(cancelled)
        OAuthLoginUiBridge.onOAuthWebViewCancelled = null
    }

    private companion object {
        const val AUTHORIZE = "https://www.login-portal.example/oauth/authorize"
        const val REDIRECT = "https://app.login-portal.example/auth/provider/callback"
    }
}
