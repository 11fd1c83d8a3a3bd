package com.elvitec.curo.flightlog.infrastructure.auth

import android.os.Bundle

/**
 * Lightweight in-memory session for an in-progress OAuth WebView.
 *
 * Used to:
 *  - Track whether a login WebView is currently active ([isLoginInProgress])
 *  - Store the last-known authorization URL and redirect URL for resuming
 *  - Hold a copy of the saved WebView state for restore
 */
object OAuthLoginSessionHolder {

    /**
     * Each field is visible across threads on its own, but several fields are never updated
     * together atomically.
     */
    @Volatile
    private var webViewState: Bundle? = null

    @Volatile
    var lastUrl: String? = null
        private set

    @Volatile
    var authUrl: String? = null
        private set

    @Volatile
    var redirectUrl: String? = null
        private set

    /** Set to true when the OAuth WebView is opened; reset by [clear]. */
    @Volatile
    var isLoginInProgress: Boolean = false
        private set

    /**
     * Marks a login as in progress before the OAuth WebView opens.
     */
    fun markLoginStarted() {
        // Only the flag is set, so shouldResumeAfterBackground stays false until a URL or WebView
        // state is saved.
        isLoginInProgress = true
    }

    fun onWebViewOpening(url: String, redirect: String?) {
        isLoginInProgress = true
        authUrl = url
        redirectUrl = redirect
    }

    fun saveWebViewState(state: Bundle, currentUrl: String?) {
        // Stores a copy, so later changes to the caller's Bundle don't alter the saved state.
        webViewState = Bundle(state)
        // A null or blank URL keeps the previous lastUrl.
        if (!currentUrl.isNullOrBlank()) {
            lastUrl = currentUrl
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored Bundle.
     */
    fun peekWebViewState(): Bundle? = webViewState?.let { Bundle(it) }

    fun hasActiveLoginSession(): Boolean = isLoginInProgress

    /** Returns true if there is any URL or state to restore from. */
    fun hasSavedWebContent(): Boolean =
        webViewState != null ||
            !lastUrl.isNullOrBlank() ||
            !authUrl.isNullOrBlank()

    /** True when an OAuth login was active and resumable state exists. */
    fun shouldResumeAfterBackground(): Boolean =
        isLoginInProgress && hasSavedWebContent()

    fun clear() {
        isLoginInProgress = false
        webViewState = null
        lastUrl = null
        authUrl = null
        redirectUrl = null
    }
}
