package com.elvitec.curo.flightlog.domain.repo

import kotlinx.coroutines.flow.Flow

interface AuthSessionRepository {
    val accessToken: String
    fun hasRefreshToken(): Boolean
    fun observeSessionExpired(): Flow<Unit>

    /**
     * Suspends and reports the outcome as a Boolean, while accessToken itself is a non-nullable
     * String.
     */
    suspend fun ensureAccessTokenValid(): Boolean
    suspend fun onOAuthRefreshFailed()
    suspend fun clearOAuthSessionKeepOfflineWindow()
}
