package com.elvitec.curo.flightlog.infrastructure.auth

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import timber.log.Timber

/**
 * Prewarms the WebView / Chromium engine so the first OAuth navigation does not stall on
 * engine cold start.
 *
 * Loads `about:blank` in a WebView on the main thread and keeps that instance pooled until
 * [takePooled] hands it out.
 */
internal object OAuthWebViewWarmup {

    private const val TAG = "OAuthWebView"

    /**
     * This is read and written from whichever thread calls in, so writes must be visible across
     * threads.
     */
    @Volatile
    private var engineWarmed = false

    /** Pre-initialised WebView. Kept until [takePooled] hands it out. */
    @Volatile
    private var pooledWebView: WebView? = null

    /** Posts the prewarm to the next main-loop iteration. */
    fun schedulePrewarm(context: Context) {
        if (engineWarmed && pooledWebView != null) return
        // The WebView must be created on the main thread. The application context keeps the pooled
        // instance from holding an Activity.
        Handler(Looper.getMainLooper()).post { prewarmNow(context.applicationContext) }
    }

    fun prewarmNow(context: Context) {
        if (pooledWebView != null) {
            engineWarmed = true
            return
        }
        try {
            Timber.tag(TAG).d("Prewarming WebView engine (keep pool)")
            val webView = WebView(context.applicationContext)
            webView.settings.javaScriptEnabled = true
            webView.loadUrl("about:blank")
            pooledWebView = webView
            engineWarmed = true
            Timber.tag(TAG).i("WebView engine prewarmed (pooled)")
        } catch (t: Throwable) {
            Timber.tag(TAG).w(t, "WebView prewarm failed")
        }
    }

    /**
     * Returns the pooled [WebView], detached from any parent, or null if there is none.
     */
    fun takePooled(activity: Activity): WebView? {
        val webView = pooledWebView ?: return null
        pooledWebView = null
        // Clearing both lets the next schedulePrewarm build a fresh instance.
        engineWarmed = false
        (webView.parent as? ViewGroup)?.removeView(webView)
        return webView
    }

    fun isWarmed(): Boolean = pooledWebView != null || engineWarmed
}
