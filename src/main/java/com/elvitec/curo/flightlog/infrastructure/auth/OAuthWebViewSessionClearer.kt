package com.elvitec.curo.flightlog.infrastructure.auth

import android.webkit.CookieManager
import android.webkit.WebStorage

/**
 * Clears WebView cookies and site storage so the next OAuth sign-in starts from a clean session.
 */
object OAuthWebViewSessionClearer {
    fun clear() {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } catch (_: Throwable) {
        }
        try {
            WebStorage.getInstance().deleteAllData()
        } catch (_: Throwable) {
        }
    }
}
