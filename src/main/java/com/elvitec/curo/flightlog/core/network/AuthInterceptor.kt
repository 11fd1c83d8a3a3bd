/*
 * Adds a bearer Authorization header from the token provider to outgoing requests, unless the path
 * is HMAC-only or a header is already set.
 */
package com.elvitec.curo.flightlog.core.network

import com.elvitec.curo.flightlog.core.common.AuthTokenProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val tokenProvider: AuthTokenProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val path = chain.request().url.encodedPath
        // HMAC-signed endpoints must not carry a bearer token
        if (DjiHmacInterceptor.usesHmacOnly(path)) {
            return chain.proceed(chain.request())
        }
        // An existing header, such as the one the backend key interceptor sets, wins, and the
        // provider is never called.
        if (!chain.request().header("Authorization").isNullOrBlank()) {
            return chain.proceed(chain.request())
        }
        // Blocks the calling OkHttp thread until the suspend call returns, and a null or blank
        // token sends the request without the header.
        val token = runBlocking { tokenProvider.getBearerToken() }
        val request = if (!token.isNullOrBlank()) {
            val value = if (token.startsWith("Bearer ", ignoreCase = true)) {
                token
            } else {
                "Bearer $token"
            }
            chain.request().newBuilder()
                .header("Authorization", value)
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(request)
    }
}
