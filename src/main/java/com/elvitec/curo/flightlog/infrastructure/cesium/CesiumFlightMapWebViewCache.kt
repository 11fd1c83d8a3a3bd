package com.elvitec.curo.flightlog.infrastructure.cesium

import android.view.ViewGroup
import android.webkit.WebView

/**
 * Keeps one loaded Cesium [WebView] so a newly composed map can reuse the same
 * view instance instead of loading the page again.
 */
object CesiumFlightMapWebViewCache {
    /**
     * Single slot: storing or installing another view destroys the previous one.
     */
    var webView: WebView? = null
        private set

    var lastContentKey: String? = null
        private set

    /** Hash of the track payload last loaded for [lastContentKey]. */
    private var lastTrackPayloadHash: Int? = null

    private var readyWebView: WebView? = null

    /** WebView currently handed over to the detail view. */
    private var handedToDetail: WebView? = null

    fun hasCachedWebView(): Boolean = webView != null

    /**
     * Identity check. A different instance with equal content is not ready.
     */
    fun isReady(view: WebView): Boolean = view === readyWebView

    /**
     * Always false after clear(), because a null stored hash never equals an Int.
     */
    fun matchesLoadedTrackPayload(contentKey: String, payloadHash: Int): Boolean {
        return lastContentKey == contentKey && lastTrackPayloadHash == payloadHash
    }

    fun markTrackPayloadLoaded(contentKey: String, payloadHash: Int) {
        lastContentKey = contentKey
        lastTrackPayloadHash = payloadHash
    }

    fun markReady(view: WebView) {
        readyWebView = view
    }

    /** Caches an already prewarmed [webView] as ready, destroying any other cached view. */
    fun installPrewarmed(webView: WebView) {
        // Re-installing the same instance must not destroy it.
        this.webView?.takeIf { it !== webView }?.let {
            clearReady(it)
            it.destroy()
        }
        markReady(webView)
        this.webView = webView
    }
    fun clearReady(view: WebView) {
        if (readyWebView === view) {
            readyWebView = null
        }
    }

    /**
     * The view is always destroyed. The cache slot is emptied only when it held this view.
     */
    fun discard(view: WebView) {
        if (webView === view) {
            webView = null
        }
        clearHandedToDetail(view)
        clearReady(view)
        (view.parent as? ViewGroup)?.removeView(view)
        view.destroy()
    }

    /** Detaches [webView] and keeps it as the cached view, destroying any other cached one. */
    fun store(webView: WebView, contentKey: String) {
        clearHandedToDetail(webView)
        (webView.parent as? ViewGroup)?.removeView(webView)
        // Detach happens first so the view is no longer a child when stored. The same instance is
        // never destroyed.
        this.webView?.takeIf { it !== webView }?.let {
            clearReady(it)
            it.destroy()
        }
        this.webView = webView
    }

    fun markHandedToDetail(view: WebView) {
        handedToDetail = view
    }

    fun isHandedToDetail(view: WebView): Boolean = handedToDetail === view

    fun clearHandedToDetail(view: WebView) {
        if (handedToDetail === view) {
            handedToDetail = null
        }
    }

    /**
     * The ready mark and payload key are kept, so isReady and matchesLoadedTrackPayload still
     * apply to the taken view.
     */
    fun take(): WebView? {
        val view = webView ?: return null
        webView = null
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    /**
     * Only the cached view is destroyed. Views handed out via take() are left to their holders.
     */
    fun clear() {
        webView?.destroy()
        webView = null
        readyWebView = null
        handedToDetail = null
        lastContentKey = null
        lastTrackPayloadHash = null
    }
}
