/*
 * For each outgoing OkHttp request, logs whether an Authorization header is present and how long
 * its bearer token is, then passes the request on unchanged.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

class AuthHeaderDebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val auth = req.header("Authorization")
        val hasBearer = !auth.isNullOrBlank() && auth.startsWith("Bearer ")
        val tokenLen = if (hasBearer) {
            // Counts only the token after the prefix, trimmed: "Bearer abc " gives 3; any other
            // header logs null.
            auth!!.removePrefix("Bearer ").trim().length
        } else {
            null
        }

        Timber.tag("Http").i(
            "AuthHeader present=%s tokenLen=%s %s %s",
            !auth.isNullOrBlank(),
            tokenLen,
            req.method,
            req.url.encodedPath,
        )
        return chain.proceed(req)
    }
}
