/*
 * Holds an access token with optional refresh token and lifetime.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

internal data class RefreshedGrant(
    val accessToken: String,
    val refreshToken: String?,
    val expiresInSeconds: Long?,
)
