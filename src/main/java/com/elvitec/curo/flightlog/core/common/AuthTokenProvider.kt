package com.elvitec.curo.flightlog.core.common

/**
 * Supplies the bearer token that [com.elvitec.curo.flightlog.core.network.AuthInterceptor] puts
 * on backend requests; null or blank sends the request without Authorization.
 */
interface AuthTokenProvider {
    suspend fun getBearerToken(): String?
}
