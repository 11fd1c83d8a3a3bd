package com.elvitec.curo.flightlog.infrastructure.auth

import android.webkit.WebSettings

/**
 * Shared WebView settings for the OAuth sign-in flow (login + provider pages).
 */
fun WebSettings.applyOAuthWebViewSettings() {
    javaScriptEnabled = true
    javaScriptCanOpenWindowsAutomatically = false
    setSupportMultipleWindows(false)
    domStorageEnabled = true
    databaseEnabled = true
    cacheMode = WebSettings.LOAD_DEFAULT
    loadsImagesAutomatically = true
    useWideViewPort = true
    loadWithOverviewMode = false
    setSupportZoom(false)
    builtInZoomControls = false
    displayZoomControls = false
    mediaPlaybackRequiresUserGesture = true
    // Mixed content on HTTPS-loaded pages follows the browser's compatibility rules.
    setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
}
