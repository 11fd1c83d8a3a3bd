package com.elvitec.curo.flightlog.domain.auth

/**
 * Resolves a pilot's current access token, refreshing it via
 * [PilotTokenGrantSource] when it is missing or within [expiryBufferMs] of expiry.
 *
 * The refreshed grant is persisted back through [PilotTokenDirectory] so subsequent calls reuse it.
 */
class PilotUploadTokenResolver(
    private val directory: PilotTokenDirectory,
    private val grants: PilotTokenGrantSource,
    private val nowEpochMs: () -> Long = { System.currentTimeMillis() },
    private val expiryBufferMs: Long = DEFAULT_EXPIRY_BUFFER_MS,
) {
    /**
     * Best available access token for [pilotId], refreshing when needed. Returns
     * null when no usable token can be produced (unknown pilot, missing refresh
     * token, or refresh failure).
     */
    fun resolve(pilotId: String): String? {
        // The trimmed id is the directory key for both the read and the write-back, so surrounding
        // whitespace never splits one pilot into two entries.
        val key = pilotId.trim()
        if (key.isEmpty()) return null
        val record = directory.read(key) ?: return null
        val accessToken = record.accessToken?.takeIf { it.isNotBlank() }
        // A present token is reused without any network call unless it falls inside the expiry
        // buffer.
        if (accessToken != null && !isExpiring(record.expiresAtEpochMs)) return accessToken
        val refreshToken = record.refreshToken?.takeIf { it.isNotBlank() } ?: return null
        val grant = grants.refresh(refreshToken) ?: return null
        val expiresInSeconds = grant.expiresInSeconds?.takeIf { it > 0 }
        // A missing or non-positive lifetime stores 0, which isExpiring reads as no known expiry.
        // For example, 3600 s at now=1,000,000 ms gives 4,600,000.
        val expiresAt = if (expiresInSeconds == null) 0L else nowEpochMs() + expiresInSeconds * 1000L
        val nextRefreshToken = grant.refreshToken.ifBlank { refreshToken }
        directory.write(key, PilotTokenRecord(accessToken = grant.accessToken, refreshToken = nextRefreshToken, expiresAtEpochMs = expiresAt))
        return grant.accessToken
    }

    private fun isExpiring(expiresAtEpochMs: Long): Boolean {
        if (expiresAtEpochMs <= 0L) return false
        // With the default 120,000 ms buffer, a token expiring at 1,000,000 counts as expiring
        // from 880,000.
        return nowEpochMs() >= expiresAtEpochMs - expiryBufferMs
    }

    private companion object {
        /** Default lead time before expiry at which a token is refreshed. */
        const val DEFAULT_EXPIRY_BUFFER_MS = 2 * 60 * 1000L
    }
}
