/*
 * Models one POST outcome as success, already-synced, or a failure carrying the message and HTTP
 * code.
 */
package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Outcome of one POST attempt.
 */
sealed class AppSyncPostResult {
    data object Success : AppSyncPostResult()

    data object AlreadySynced : AppSyncPostResult()

    data class Failure(
        val message: String,
        val httpCode: Int,
    ) : AppSyncPostResult() {
        /**
         * Recomputed on each read: true for 401, 403, or a token-related message phrase matched
         * case-insensitively.
         */
        val isAuthRelated: Boolean
            get() = isAppSyncAuthFailure(httpCode, message)
    }
}
