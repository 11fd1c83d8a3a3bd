/*
 * Decides whether the OAuth WebView may proceed past an SSL error, allowing it only below SDK
 * level 25, only for an untrusted-chain error, and only on the expected host or its subdomains.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.net.Uri
import android.net.http.SslError
import android.os.Build

object OAuthWebViewSslCompat {
    private const val LEGACY_TRUST_SDK = 25

    fun shouldProceedUntrustedChain(error: SslError?): Boolean {
        if (Build.VERSION.SDK_INT >= LEGACY_TRUST_SDK) return false
        if (error == null) return false
        if (error.primaryError != SslError.SSL_UNTRUSTED) return false

        val url = error.url ?: return false
        val host = Uri.parse(url).host ?: return false
        val isExpected = host == "skyportal.example" || host.endsWith(".skyportal.example")
        if (!isExpected) return false

        return true
    }
}
