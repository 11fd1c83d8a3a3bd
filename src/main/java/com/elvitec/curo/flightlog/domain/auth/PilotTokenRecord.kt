package com.elvitec.curo.flightlog.domain.auth

/**
 * OAuth token material stored for a pilot.
 */
data class PilotTokenRecord(
    val accessToken: String?,
    val refreshToken: String?,
    val expiresAtEpochMs: Long,
)
