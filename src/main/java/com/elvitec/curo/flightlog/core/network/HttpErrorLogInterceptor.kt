package com.elvitec.curo.flightlog.core.network

import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs every non-2xx response (method, URL without query, code and a short body excerpt) and
 * passes the response on unchanged.
 */
class HttpErrorLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            val excerpt = runCatching { response.peekBody(MAX_BODY_BYTES).string() }.getOrDefault("")
            Timber.tag(TAG).w(
                "HTTP %d %s %s body=%s",
                response.code,
                request.method,
                request.url.newBuilder().query(null).build(),
                excerpt,
            )
        }
        return response
    }

    private companion object {
        const val TAG = "HttpError"
        const val MAX_BODY_BYTES = 512L
    }
}
