/*
 * Moshi-mapped token response body; absent JSON keys become null fields.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.squareup.moshi.Json

data class TokenResponse(
    @Json(name = "access_token") val accessToken: String?,
    @Json(name = "refresh_token") val refreshToken: String?,
    @Json(name = "expires_in") val expiresIn: Long?
)
