/*
 * Keeps the latest WebView value that normalizes to a non-empty, email-shaped string; any other
 * value leaves the previous one in place.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.OidcEmailSanitizer

/**
 * Holds the last login email seen in the WebView. Values are normalized with
 * [OidcEmailSanitizer] before being checked with [OidcDisplayEmailResolver].
 */
object OAuthWebLoginEmailHolder {
    /**
     * Volatile so a value written on one thread is seen by peek on another; single assignments
     * need no lock.
     */
    @Volatile
    private var last: String? = null

    fun clear() {
        last = null
        OAuthEmailDebugLog.d("holder cleared")
    }

    fun updateIfLooksLikeEmail(value: String?) {
        val trimmed = OidcEmailSanitizer.normalize(value) ?: return
        if (trimmed.isEmpty()) {
            OAuthEmailDebugLog.d("holder update skipped (empty raw)")
            return
        }
        if (!OidcDisplayEmailResolver.looksLikeEmail(trimmed)) {
            OAuthEmailDebugLog.d("holder update skipped (not email shape), len=${trimmed.length}")
            return
        }
        last = trimmed
        OAuthEmailDebugLog.i("holder updated from WebView probe: ${OAuthEmailDebugLog.mask(trimmed)}")
    }

    /**
     * Null until an accepted update, and again after clear.
     */
    fun peek(): String? = last
}
