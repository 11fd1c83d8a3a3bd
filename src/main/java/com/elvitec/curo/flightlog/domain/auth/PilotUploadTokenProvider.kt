package com.elvitec.curo.flightlog.domain.auth

/**
 * Supplies a fresh OAuth access token for a specific pilot.
 */
interface PilotUploadTokenProvider {
    /**
     * Null means no access token could be supplied for pilotId.
     */
    suspend fun refreshedAccessToken(pilotId: String): String?
}
