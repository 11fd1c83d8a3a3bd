/*
 * Result of an OAuth token refresh: a new access token or failure.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

sealed class OAuthTokenRefreshResult {
    data class Success(val accessToken: String) : OAuthTokenRefreshResult()
    data object Failure : OAuthTokenRefreshResult()
}
