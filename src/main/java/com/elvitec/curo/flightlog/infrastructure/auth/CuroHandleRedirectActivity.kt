/*
 * Runs an OAuth sign-in page in a WebView and watches each navigation for the authorization
 * redirect. onCreate reads the intent extras, registers the page with OAuthLoginSessionHolder,
 * takes a pooled or new WebView and installs two clients. The chrome client drives the loading
 * overlay's progress. The view client passes each URL from shouldOverrideUrlLoading and
 * onPageStarted to handleCallback, which ends the activity once the URL matches redirectUrl. On
 * back, the WebView's history is used before cancelling, and onDestroy releases the WebView.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OAuthCallbackUrlMatcher
import timber.log.Timber

/**
 * OAuth sign-in WebView started by [CuroPlatformCodeAuthFlow]. Loads the extra `url` and, when the
 * WebView navigates to the redirect (`redirecturl`, see [OAuthCallbackUrlMatcher]), finishes with
 * RESULT_OK and that Uri as data. Back cancels.
 */
class CuroHandleRedirectActivity : Activity() {

    /**
     * Assigned only after the url check passes, so onBackPressed and onDestroy test isInitialized
     * for an activity that finished early.
     */
    private lateinit var webView: WebView
    private var redirectUrl: String? = null
    /**
     * Set on the first finished page, so OAuthLoginUiBridge is told once per activity and not for
     * every later page.
     */
    private var shownNotified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth_web_login)
        val url = intent.getStringExtra("url")
        // A null or blank url ends the activity as cancelled before any WebView is created.
        if (url.isNullOrBlank()) {
            finishCancelled()
            return
        }
        redirectUrl = intent.getStringExtra("redirecturl")
        if (intent.getBooleanExtra("webview_epheremal_session", false)) OAuthWebViewSessionClearer.clear()
        Timber.tag(TAG).i("OAuth WebView opening, usewebview=%s", intent.getBooleanExtra("usewebview", false))
        OAuthLoginSessionHolder.onWebViewOpening(url, redirectUrl)

        val container = findViewById<FrameLayout>(R.id.oauth_web_view_container)!!
        val overlay = OAuthWebLoadingOverlay.create(this)
        // takePooled may return null, and then a fresh WebView is built for this activity.
        webView = OAuthWebViewWarmup.takePooled(this) ?: WebView(this)
        webView.settings.applyOAuthWebViewSettings()
        OAuthWebViewViewportFix.installRevealBridge(webView) { OAuthWebViewViewportFix.reveal(webView) }
        OAuthWebViewViewportFix.attachLayoutRefit(webView)
        container.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.addView(overlay.root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = overlay.setProgress(newProgress)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                handleCallback(request.url.toString())

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Also checked here, because a load started by loadUrl does not pass through
                // shouldOverrideUrlLoading; stopLoading keeps the redirect page from loading while
                // the activity finishes.
                if (handleCallback(url)) {
                    view.stopLoading()
                    return
                }
                OAuthWebViewViewportFix.prepareForNavigation(view)
                overlay.show()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                overlay.hide()
                OAuthWebViewViewportFix.applyAndReveal(view)
                // The state and URL are saved after every finished page, not only the first.
                OAuthLoginSessionHolder.saveWebViewState(Bundle().also { view.saveState(it) }, url)
                if (!shownNotified) {
                    shownNotified = true
                    OAuthLoginUiBridge.notifyOAuthWebViewShown()
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
                // OAuthWebViewSslCompat decides for each error; every other error cancels the
                // load.
                if (OAuthWebViewSslCompat.shouldProceedUntrustedChain(error)) handler.proceed() else handler.cancel()
            }
        }
        overlay.show()
        webView.loadUrl(url)
    }

    /** True (and finishing with the callback Uri) when [url] is the authorization redirect. */
    private fun handleCallback(url: String?): Boolean {
        // Returning false lets the WebView load a non-matching URL itself.
        if (!OAuthCallbackUrlMatcher.isAuthorizationCallback(url, redirectUrl)) return false
        // The login form is still loaded here; keep the email typed into it for the display name.
        webView.evaluateJavascript(EMAIL_PROBE_JS) { value -> OAuthWebLoginEmailHolder.updateIfLooksLikeEmail(value?.trim('"')) }
        setResult(RESULT_OK, Intent().setData(Uri.parse(url)))
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the page history first and cancels only when there is none.
        if (::webView.isInitialized && webView.canGoBack()) webView.goBack() else finishCancelled()
    }

    private fun finishCancelled() {
        // The bridge is notified before the result is set, on every cancel path.
        OAuthLoginUiBridge.notifyOAuthWebViewCancelled()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        if (::webView.isInitialized) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    private companion object {
        const val TAG = "OAuthWebView"
        /**
         * Reads the first email-type, email-named or username-named input and yields an empty
         * string when there is none.
         */
        const val EMAIL_PROBE_JS =
            "(function(){var e=document.querySelector('input[type=email],input[name=email],input[name=username]');return e?e.value:'';})()"
    }
}
