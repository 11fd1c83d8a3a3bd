package com.elvitec.curo.flightlog.infrastructure.auth

import timber.log.Timber

/**
 * OAuth / token-store correlation for logcat. Filter: `adb logcat | grep "D/OAuthEmail"`
 *
 * Emails are logged in a **partially masked** form (first letters + domain) so you can still
 * correlate which account a request used without putting full PII in shared logs.
 */
object OAuthEmailDebugLog {
    const val TAG = "OAuthEmail"

    fun mask(email: String): String {
        val e = email.trim()
        val at = e.lastIndexOf('@')
        // No '@', or nothing before it, masks the whole value.
        if (at <= 0) return "***"
        val local = e.substring(0, at)
        val domain = e.substring(at + 1)
        val localMask = when {
            local.isEmpty() -> "*"
            local.length <= 2 -> local.take(1) + "…"
            else -> local.take(2) + "…"
        }
        return "$localMask@$domain"
    }

    fun d(message: String) {
        Timber.tag(TAG).d(message)
    }

    fun i(message: String) {
        Timber.tag(TAG).i(message)
    }

    fun w(throwable: Throwable?, message: String) {
        // A null throwable logs the message alone.
        if (throwable != null) Timber.tag(TAG).w(throwable, message) else Timber.tag(TAG).w(message)
    }
}
