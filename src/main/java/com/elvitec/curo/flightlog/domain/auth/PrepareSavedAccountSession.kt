/*
 * Turns a saved pilot's stored token record into a session plan. It reads the record from the
 * directory and decides whether a refresh is needed. It then either returns the record as stored,
 * or exchanges the refresh token through the grant source, writes the new record back and returns
 * that. Every failure path collapses into RefreshFailed, so callers never learn the reason.
 */
package com.elvitec.curo.flightlog.domain.auth

import javax.inject.Inject

/**
 * Decides the token strategy for a selected saved account.
 *
 * A saved account keeps its stored credentials; offline it is used as stored.
 * Refresh only runs when online and the stored access token is absent or within
 * [EXPIRY_BUFFER_MS] of expiry.
 */
class PrepareSavedAccountSession @Inject constructor(
    private val directory: PilotTokenDirectory,
    private val grants: PilotTokenGrantSource,
) {
    fun prepare(
        subjectId: String,
        online: Boolean,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): SavedAccountSessionPlan {
        val subject = subjectId.trim()
        if (subject.isEmpty()) return SavedAccountSessionPlan.RefreshFailed
        val record = directory.read(subject) ?: return SavedAccountSessionPlan.RefreshFailed

        val accessToken = record.accessToken?.takeIf { it.isNotBlank() }
        val refreshToken = record.refreshToken?.takeIf { it.isNotBlank() }
        // An expiry of zero or below counts as unknown, and isExpiring returns false for it, so
        // only a blank access token forces a refresh then.
        val needsRefresh = accessToken == null || isExpiring(record.expiresAtEpochMs, nowEpochMs)

        if (!needsRefresh) {
            return SavedAccountSessionPlan.Ready(subject, record)
        }
        if (!online) {
            // Offline, either stored token is enough to go ahead with the record unchanged, even
            // when the access token is expiring.
            return if (accessToken != null || refreshToken != null) {
                SavedAccountSessionPlan.Ready(subject, record)
            } else {
                SavedAccountSessionPlan.RefreshFailed
            }
        }
        if (refreshToken == null) return SavedAccountSessionPlan.RefreshFailed

        val grant = grants.refresh(refreshToken) ?: return SavedAccountSessionPlan.RefreshFailed
        val expiresInSeconds = grant.expiresInSeconds?.takeIf { it > 0 }
        val expiresAt = if (expiresInSeconds == null) {
            0L
        } else {
            // For example, a grant of 3600 seconds at 1,000,000 ms gives 4,600,000, which
            // isExpiring treats as due from 4,480,000.
            nowEpochMs + expiresInSeconds * 1000L
        }
        // A blank new refresh token keeps the old one, so the account can still refresh next time.
        val refreshed = PilotTokenRecord(
            accessToken = grant.accessToken,
            refreshToken = grant.refreshToken.ifBlank { refreshToken },
            expiresAtEpochMs = expiresAt,
        )
        directory.write(subject, refreshed)
        return SavedAccountSessionPlan.Ready(subject, refreshed)
    }

    private fun isExpiring(expiresAtEpochMs: Long, nowEpochMs: Long): Boolean {
        if (expiresAtEpochMs <= 0L) return false
        return nowEpochMs >= expiresAtEpochMs - EXPIRY_BUFFER_MS
    }

    private companion object {
        const val EXPIRY_BUFFER_MS = 2 * 60 * 1000L
    }
}
