/*
 * Refresh-exchange result with both tokens required and an optional lifetime in seconds.
 */
package com.elvitec.curo.flightlog.domain.auth

data class PilotTokenGrant(
    val accessToken: String,
    val refreshToken: String,
    val expiresInSeconds: Long?,
)
