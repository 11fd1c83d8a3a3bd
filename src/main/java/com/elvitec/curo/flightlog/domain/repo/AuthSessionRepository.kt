package com.elvitec.curo.flightlog.domain.repo

import kotlinx.coroutines.flow.Flow

interface AuthSessionRepository {
    fun getAccessToken(): String?
    fun hasRefreshToken(): Boolean
    fun observeSessionExpired(): Flow<Unit>

    /**
     * Suspends and reports the outcome as a Boolean; getAccessToken gives null when no token is
     * stored.
     */
    suspend fun ensureAccessTokenValid(): Boolean
    suspend fun onOAuthRefreshFailed()
    suspend fun clearOAuthSessionKeepOfflineWindow()
}
