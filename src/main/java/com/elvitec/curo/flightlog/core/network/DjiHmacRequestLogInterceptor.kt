package com.elvitec.curo.flightlog.core.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Request tracer.
 *
 * Logs app-sync and elevation requests to Logcat with tag "DJI-HMAC", including the
 * "X-DJI-Timestamp" / "X-DJI-Signature" header values and whether an Authorization header is present.
 */
class DjiHmacRequestLogInterceptor : Interceptor {
    companion object {
        private const val TAG = "DJI-HMAC"
    }

    /**
     * Header values depend on where this sits relative to the signer; absent headers log as "-".
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        val encodedPath = url.encodedPath

        // Only trace app-sync and elevation calls.
        if (!shouldLogPath(encodedPath)) {
            return chain.proceed(request)
        }

        val ts = request.header("X-DJI-Timestamp")
        val sig = request.header("X-DJI-Signature")
        val auth = request.header("Authorization")

        val method = request.method

        Log.i(
            TAG,
            "$method $url | X-DJI-Timestamp=${ts ?: "-"} | X-DJI-Signature=${sig ?: "-"} | authPresent=${!auth.isNullOrBlank()}"
        )

        return chain.proceed(request)
    }

    /**
     * Substring match anywhere in the path; "/app-sync/" alone already covers the "/v1/app-sync/"
     * form.
     */
    private fun shouldLogPath(encodedPath: String): Boolean {
        // Accept paths with or without the API base prefix.
        return encodedPath.contains("/v1/app-sync/") ||
            encodedPath.contains("/app-sync/") ||
            encodedPath.contains("/v1/elevation/") ||
            encodedPath.contains("/elevation/") ||
            encodedPath.endsWith("/elevation")
    }
}
