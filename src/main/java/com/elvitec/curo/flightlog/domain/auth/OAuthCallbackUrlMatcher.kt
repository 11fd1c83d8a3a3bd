package com.elvitec.curo.flightlog.domain.auth

import java.net.URI

/**
 * Matches the OIDC authorization-code callback WebView navigation.
 *
 * Supports:
 * - App mount: `/auth/curo/callback?code=…`
 * - Auth.js: `…/api/auth/callback/curo?code=…`
 */
object OAuthCallbackUrlMatcher {
    private const val ROC_HOST = "portal.example"
    private const val NUXT_CALLBACK_PATH = "/auth/curo/callback"
    private const val AUTH_JS_CALLBACK_PATH = "/api/auth/callback/curo"

    /**
     * True when the URL starts with the configured redirect URI, or is a callback path
     * on the known host that carries a non-blank `code` query parameter.
     */
    fun isAuthorizationCallback(url: String?, configuredRedirectUri: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // This is a plain prefix match, with no check for a code parameter.
        if (!configuredRedirectUri.isNullOrBlank() && url.startsWith(configuredRedirectUri)) {
            return true
        }
        val uri = parse(url) ?: return false
        // The host is compared ignoring case; a URI with no host never matches.
        if (!hostIsRoc(uri.host)) return false
        val path = uri.path.orEmpty()
        // These are prefix matches, so deeper paths such as `/auth/curo/callback/x` also count.
        if (path.startsWith(NUXT_CALLBACK_PATH) || path.startsWith(AUTH_JS_CALLBACK_PATH)) {
            return hasQueryParam(uri.rawQuery, "code")
        }
        return false
    }

    /**
     * True when the URL is an app-shell page on the known host: not an authorization
     * callback, not a callback, `/_nuxt`, `/wasm` or `/api/` path, and its last path
     * segment has no extension or ends with `.html`.
     */
    fun isCuroRpaShell(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // With null, only callback paths on the known host are checked, not a configured redirect.
        if (isAuthorizationCallback(url, null)) return false
        val uri = parse(url) ?: return false
        if (!hostIsRoc(uri.host)) return false
        val path = uri.path?.takeIf { it.isNotBlank() } ?: "/"
        // Callback paths without a code are rejected here as well.
        if (path.startsWith(NUXT_CALLBACK_PATH)) return false
        if (path.startsWith(AUTH_JS_CALLBACK_PATH)) return false
        // `/flights` and `/index.html` pass; `/logo.png` and `/api/x` fail.
        return !path.startsWith("/_nuxt") && !path.startsWith("/wasm") && !path.startsWith("/api/") &&
            path.substringAfterLast('/').let { tail ->
                !tail.contains('.') || tail.endsWith(".html", ignoreCase = true)
            }
    }

    private fun hostIsRoc(host: String?): Boolean = host.equals(ROC_HOST, ignoreCase = true)

    private fun hasQueryParam(rawQuery: String?, name: String): Boolean {
        if (rawQuery.isNullOrBlank()) return false
        rawQuery.split('&').forEach { part ->
            val eq = part.indexOf('=')
            val key = if (eq >= 0) part.substring(0, eq) else part
            val value = if (eq >= 0) part.substring(eq + 1) else ""
            // Keys are compared ignoring case and values are not percent-decoded; a bare `code=`
            // does not count.
            if (key.equals(name, ignoreCase = true) && value.isNotBlank()) return true
        }
        return false
    }

    /**
     * A malformed URL yields null, which every caller treats as no match.
     */
    private fun parse(url: String): URI? = runCatching { URI(url) }.getOrNull()
}
