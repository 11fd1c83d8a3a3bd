/*
 * Reads the payload of a JWT id_token without checking its signature and looks for a displayable
 * email. It tries the `email` claim first, then `preferred_username`. Each claim is trimmed,
 * normalized, and accepted only if OidcDisplayEmailResolver.looksLikeEmail passes. A decode or
 * JSON failure is logged and turned into null rather than thrown.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import android.util.Base64
import com.elvitec.curo.flightlog.domain.auth.OidcEmailSanitizer
import org.json.JSONObject
import timber.log.Timber

/**
 * Trích `email` (hoặc `preferred_username` nếu giống email) từ id_token
 * (JWT, base64url payload).
 */
object OidcIdTokenEmailParser {

    fun parseEmailClaim(idToken: String?): String? {
        if (idToken.isNullOrBlank()) {
            OAuthEmailDebugLog.d("id_token: absent")
            return null
        }
        OAuthEmailDebugLog.d("id_token: present len=${idToken.length}")
        // Only segment 1 (the payload) is read. "h.p" and "h.p.s" both go on; a token with no dot
        // stops here.
        val segments = idToken.split('.')
        if (segments.size < 2) {
            OAuthEmailDebugLog.d("id_token: unexpected segment count=${segments.size}")
            return null
        }
        // runCatching is inline, so the `return` statements inside the lambda leave
        // parseEmailClaim directly. Bad Base64 or bad JSON lands in onFailure, and getOrNull then
        // yields null.
        return runCatching {
            val payloadJson = String(base64UrlDecode(segments[1]), Charsets.UTF_8)
            val root = JSONObject(payloadJson)
            // optString gives "" for a missing claim, and ifEmpty turns that into null, which
            // skips the claim.
            val emailClaim = root.optString("email").trim().ifEmpty { null }
                ?.let(OidcEmailSanitizer::normalize)
            if (!emailClaim.isNullOrEmpty() && OidcDisplayEmailResolver.looksLikeEmail(emailClaim)) {
                OAuthEmailDebugLog.i("id_token: claim email ok ${OAuthEmailDebugLog.mask(emailClaim)}")
                return emailClaim
            }
            val pref = root.optString("preferred_username").trim().ifEmpty { null }
                ?.let(OidcEmailSanitizer::normalize)
            if (!pref.isNullOrEmpty() && OidcDisplayEmailResolver.looksLikeEmail(pref)) {
                OAuthEmailDebugLog.i("id_token: claim preferred_username ok ${OAuthEmailDebugLog.mask(pref)}")
                return pref
            }
            OAuthEmailDebugLog.d("id_token: no email/preferred_username in payload (keyCount=${root.length()})")
            null
        }.onFailure { err ->
            Timber.tag("OidcIdToken").w(err, "Khong doc duoc payload id_token")
            OAuthEmailDebugLog.w(err, "id_token: payload decode failed")
        }.getOrNull()
    }

    /**
     * Converts base64url to standard Base64 and restores the padding. A segment of length 6 gets
     * "==", and length 7 gets "=". Length 5 (5 % 4 == 1) gets "===", which is not valid Base64;
     * decode then throws, and the caller catches it.
     */
    private fun base64UrlDecode(segment: String): ByteArray {
        val b64 = segment.replace('-', '+').replace('_', '/')
        val padding = b64.length % 4
        val std = if (padding == 0) b64 else b64 + "=".repeat(4 - padding)
        return Base64.decode(std, Base64.DEFAULT)
    }
}
