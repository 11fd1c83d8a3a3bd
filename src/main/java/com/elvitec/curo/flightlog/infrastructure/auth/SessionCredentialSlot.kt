/*
 * Adapts SessionTokenStore to ActiveCredentialSlot. Each property reads the store again on every
 * access, so nothing is cached here, and each operation forwards to a single store call.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.ActiveCredentialSlot
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SessionCredentialSlot @Inject constructor(
    private val tokenStore: SessionTokenStore,
) : ActiveCredentialSlot {
    override val accessToken: String?
        get() = tokenStore.getAccessToken()

    override val refreshToken: String?
        get() = tokenStore.getRefreshToken()

    override val expiresAtEpochMs: Long
        get() = tokenStore.getAccessExpiresAtEpochMs()

    /**
     * Passes the record to the store without checking its fields.
     */
    override fun replace(record: PilotTokenRecord) {
        tokenStore.replaceActiveSession(record)
    }

    override fun clearRequirePin() {
        tokenStore.clearActiveCredentialsRequirePin()
    }

    override fun lockKeepRefresh() {
        tokenStore.lockAppKeepOAuthTokens()
    }
}
