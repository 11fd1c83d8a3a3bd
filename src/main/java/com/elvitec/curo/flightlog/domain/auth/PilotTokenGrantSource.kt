package com.elvitec.curo.flightlog.domain.auth

/**
 * Exchanges a refresh token for a new token grant.
 */
interface PilotTokenGrantSource {
    /**
     * Null when the exchange fails; a returned grant always carries both tokens as non-null
     * strings.
     */
    fun refresh(refreshToken: String): PilotTokenGrant?
}
