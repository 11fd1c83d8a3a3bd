/*
 * Sends a configured API key as a bearer Authorization header on requests whose path contains
 * /dji_flight_logs/, replacing any existing value, while other paths and a blank key pass through
 * unchanged.
 */
package com.elvitec.curo.flightlog.core.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class BackendApiKeyInterceptor(
    private val apiKey: String,
    private val logBearerForPresignedEndpoints: Boolean,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val key = apiKey.trim()
        if (key.isEmpty()) {
            return chain.proceed(chain.request())
        }
        val path = chain.request().url.encodedPath
        if (!path.contains("/dji_flight_logs/")) {
            return chain.proceed(chain.request())
        }
        // For example, the key abc becomes Bearer abc, and Bearer abc is kept as it is.
        val basicToken = if (key.startsWith("Bearer ", ignoreCase = true)) {
            key
        } else {
            "Bearer $key"
        }
        val request = chain.request()
        if (logBearerForPresignedEndpoints && shouldLogPresignedAuth(path)) {
            // Only whether the part after the Bearer prefix is non-empty gets logged, never the
            // key itself, so for Bearer abc the part is abc.
            val apiKeyPart = when {
                key.startsWith("Bearer ", ignoreCase = true) && key.length > 7 ->
                    key.substring(7).trim()
                else -> key.trim()
            }
            val apiKeyPresent = apiKeyPart.isNotEmpty()
            Log.d("FlightLogsAuth", "Presigned storage GET url=${request.url} api_key_present=$apiKeyPresent")
        }
        // Using header() replaces any existing Authorization value instead of adding a second one.
        val nextRequest = chain.request().newBuilder()
            .header("Authorization", basicToken)
            .build()
        return chain.proceed(nextRequest)
    }

    private fun shouldLogPresignedAuth(encodedPath: String): Boolean {
        return encodedPath.contains("flight_path_czml_storage") ||
            encodedPath.contains("flight_path_kml_storage")
    }
}
