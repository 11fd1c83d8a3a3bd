/*
 * Adds an HMAC-SHA256 signature to a narrow set of OkHttp requests: GET calls to the elevation
 * path and POST calls under app-sync, matched after any leading "/v1" is ignored. For those,
 * intercept builds a four-line canonical string from the method, the original path with a sorted
 * and re-encoded query, the hex SHA-256 of the body, and a Unix-seconds timestamp. It then sends
 * the request on with the timestamp and signature as headers. When the secret is blank, the
 * request passes through unsigned.
 */
package com.elvitec.curo.flightlog.core.network

import android.util.Log
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * secretProvider is called again for every signed request, so a changed secret applies without a
 * new interceptor, and clockSeconds can be replaced to fix the timestamp.
 */
class DjiHmacInterceptor(
    private val secretProvider: () -> String,
    private val clockSeconds: () -> Long = { System.currentTimeMillis() / 1000L }
) : Interceptor {

    companion object {
        // Paths may or may not carry the "/v1" base prefix.
        // Matching is done on the path with that prefix removed.
        //
        // Examples:
        // - encodedPath="/v1/elevation" -> normalized "/elevation" -> signed for GET only
        // - encodedPath="/v1/app-sync/logs" -> normalized "/app-sync/logs" -> signed for POST
        private const val API_V1_PREFIX = "/v1"
        private const val ELEVATION_PATH = "/elevation"
        private const val APP_SYNC_PATH_PREFIX = "/app-sync/"

        /**
         * Returns true only for the elevation path or paths below it, with or without "/v1":
         * "/v1/elevation" gives true and "/v1/app-sync/logs" gives false.
         */
        fun usesHmacOnly(encodedPath: String): Boolean {
            val p = normalizeV1BasePath(encodedPath)
            return isElevationPath(p)
        }

        private fun isElevationPath(path: String): Boolean {
            // Needs an exact match or a "/" right after it, so "/elevation/x" matches but
            // "/elevations" does not.
            return path == ELEVATION_PATH || path.startsWith("$ELEVATION_PATH/")
        }

        private fun normalizeV1BasePath(encodedPath: String): String {
            // Strip a leading "/v1" so paths with and without the prefix match the same way.
            return if (encodedPath.startsWith(API_V1_PREFIX)) {
                encodedPath.removePrefix(API_V1_PREFIX)
            } else {
                encodedPath
            }
        }
    }

    // Set on the first blank secret, so the warning is logged at most once per interceptor
    // instance, even with concurrent calls.
    private val loggedMissingSecret = AtomicBoolean(false)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        val encodedPath = request.url.encodedPath

        if (!shouldSignRequest(method = method, encodedPath = encodedPath)) {
            return chain.proceed(request)
        }

        // Trimmed so that a secret made only of whitespace counts as missing rather than being
        // used as a key.
        val secret = secretProvider().trim()
        if (secret.isEmpty()) {
            if (!loggedMissingSecret.getAndSet(true)) {
                Log.w(
                    "DJI-HMAC",
                    "DJI_HMAC_SECRET is empty -> request will NOT be signed. Ensure Firebase Remote Config has `dji_hmac_secret`. path=$encodedPath"
                )
            }
            return chain.proceed(request)
        }

        val upperMethod = method.uppercase(Locale.ROOT)
        // Uses the raw encoded path, so "/v1" stays in the signed string even though it was
        // dropped for matching.
        val pathWithQuery = canonicalPathWithQuery(
            path = request.url.encodedPath,
            encodedQuery = request.url.encodedQuery ?: ""
        )

        // The body is read once, and the same bytes are used for the hash and for the body sent
        // on.
        val bodyBytes = requestBodyBytesOrEmpty(request)
        val bodySha256Hex = sha256Hex(bodyBytes)
        val timestampSeconds = clockSeconds()
        val timestamp = timestampSeconds.toString()

        val canonicalString = buildCanonicalString(
            method = upperMethod,
            pathWithQuery = pathWithQuery,
            bodySha256Hex = bodySha256Hex,
            timestamp = timestamp
        )

        val signature = hmacSha256Hex(secret = secret, canonical = canonicalString)

        // Hint for debugging auth/signature issues in Logcat.
        // NOTE: Do not log secrets (secretProvider) here.
        val TAG = "App Sync"
        Log.d(TAG, "X-DJI-Timestamp: $timestamp")
        Log.d(TAG, "X-DJI-Signature: $signature")
        Log.d(
            "DJI-HMAC",
            "bodySha256=$bodySha256Hex pathWithQuery=$pathWithQuery"
        )

        val signedRequest = request.newBuilder()
            .apply {
                val body = request.body
                if (body != null) {
                    // Swaps in the already-read bytes with the original content type; if reading
                    // failed, both the hash and the forwarded body are empty.
                    val sameBody = bodyBytes.toRequestBody(body.contentType())
                    method(request.method, sameBody)
                }
            }
            .header("X-DJI-Timestamp", timestamp)
            .header("X-DJI-Signature", signature)
            .build()

        return chain.proceed(signedRequest)
    }

    // POST /v1/app-sync/logs normalizes to "/app-sync/logs" and gives true; GET on the same path
    // gives false; POST /v1/elevation gives false, because elevation paths are signed only for
    // GET.
    private fun shouldSignRequest(method: String, encodedPath: String): Boolean {
        val upperMethod = method.uppercase(Locale.ROOT)

        val path = normalizeV1BasePath(encodedPath)
        if (isElevationPath(path)) {
            return upperMethod == "GET"
        }
        if (upperMethod != "POST") return false

        return path == "/app-sync/logs" || path.startsWith(APP_SYNC_PATH_PREFIX)
    }

    private fun buildCanonicalString(
        method: String,
        pathWithQuery: String,
        bodySha256Hex: String,
        timestamp: String
    ): String {
        // Newline joined.
        return buildString {
            // For a GET with no body the result is "GET\n/v1/elevation?lat=1.0&lon=2.0\n<sha256 of
            // zero bytes>\n1000".
            append(method.uppercase(Locale.ROOT))
            append('\n')
            append(pathWithQuery)
            append('\n')
            append(bodySha256Hex)
            append('\n')
            append(timestamp)
        }
    }

    /**
     * Canonical path format: encodedPath + "?" + sorted, re-encoded query string.
     * Example: "/api/v1/foo/bar?a=1&b=two".
     *
     * Notes:
     * - Sorting is by key, then value (stable ordering for duplicate keys).
     * - No leading "?" sign if there are no query params.
     */
    private fun canonicalPathWithQuery(path: String, encodedQuery: String): String {
        if (encodedQuery.isBlank()) {
            return path
        }

        // Pairs come back decoded and sorted and are then encoded again, so "b=2&a=x%20y" becomes
        // "a=x+y&b=2", since URLEncoder writes a space as '+'.
        val pairs = parseQueryPairs(encodedQuery)
        if (pairs.isEmpty()) {
            return path
        }

        val canonicalQuery = pairs.joinToString(separator = "&") { (k, v) ->
            "${urlEncode(k)}=${urlEncode(v)}"
        }

        return if (canonicalQuery.isBlank()) path else "$path?$canonicalQuery"
    }

    private fun parseQueryPairs(encodedQuery: String): List<Pair<String, String>> {
        val q = encodedQuery.trim().removePrefix("?")
        if (q.isEmpty()) return emptyList()

        return q.split("&")
            .filter { it.isNotEmpty() }
            .map { part ->
                val idx = part.indexOf('=')
                // A part with no '=' becomes a key with an empty value, so "flag" and "flag=" both
                // come out as "flag=".
                val key = if (idx == -1) part else part.substring(0, idx)
                val value = if (idx == -1) "" else part.substring(idx + 1)
                urlDecode(key) to urlDecode(value)
            }
            .sortedWith(compareBy({ it.first }, { it.second }))
    }

    private fun urlDecode(s: String): String {
        // Keep it simple: replace '+' then decode %xx.
        return URLDecoder.decode(s.replace("+", " "), "UTF-8")
    }

    private fun urlEncode(s: String): String {
        return URLEncoder.encode(s, "UTF-8")
    }

    private fun requestBodyBytesOrEmpty(request: Request): ByteArray {
        val method = request.method.uppercase(Locale.ROOT)
        // GET and HEAD are always hashed as empty, whatever body object is attached.
        if (method == "GET" || method == "HEAD") return ByteArray(0)

        val body = request.body ?: return ByteArray(0)
        // A failure in writeTo is caught and gives an empty array, so the SHA-256 of zero bytes is
        // what gets signed.
        return runCatching {
            val buffer = Buffer()
            body.writeTo(buffer)
            buffer.readByteArray()
        }.getOrElse { ByteArray(0) }
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        return digest.toHexLower()
    }

    // The key is the UTF-8 bytes of the secret, and a new Mac is created on each call, so no Mac
    // state is shared between requests.
    private fun hmacSha256Hex(secret: String, canonical: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        val key = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
        mac.init(key)
        val sig = mac.doFinal(canonical.toByteArray(Charsets.UTF_8))
        return sig.toHexLower()
    }

    // Each byte gives exactly two lowercase hex digits, and a negative Byte is printed as its
    // unsigned value: -1 becomes "ff", and a 32-byte digest gives 64 characters.
    private fun ByteArray.toHexLower(): String = joinToString(separator = "") { b ->
        String.format("%02x", b)
    }
}
