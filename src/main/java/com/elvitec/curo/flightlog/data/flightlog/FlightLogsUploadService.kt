/*
 * Turns a flight log map into JSON, POSTs it through FlightLogsApi to the injected sync URL, and
 * reduces the outcome to an AppSyncPostResult. createFlightLog serializes the payload with
 * toJsonElement and normalizes the Authorization value. It then runs the call and the body reads
 * under NonCancellable. Thrown exceptions are classified on the spot. HTTP responses have their
 * body read once, a message pulled out by extractJsonMessage, and are then classified by
 * classifyAppSyncHttpResponse, which uses isAlreadySyncedError to spot duplicates.
 */
package com.elvitec.curo.flightlog.data.flightlog

import com.elvitec.curo.flightlog.core.network.FlightLogsApi
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException
import timber.log.Timber

/**
 * POSTs the AppSync flight log JSON, matching [FlightLogsApi.createFlightLog].
 *
 * **Duplicate flight log:** HTTP 409, known error codes or texts such as "already synced" /
 * "already been taken" are reported as [AppSyncPostResult.AlreadySynced].
 */
@Singleton
class FlightLogsUploadService @Inject constructor(
    private val flightLogsApi: FlightLogsApi,
    @Named("flightLogSyncUrl") private val flightLogSyncUrl: String,
) {

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

        /** Error codes that mean this flight is already on the server. */
        private val ALREADY_ON_SERVER_ERROR_CODES = setOf(
            "source_track_id_taken",
            "source_flight_id_taken",
        )
    }

    /**
     * @param payload Flight log map serialized as the JSON request body.
     * @param bearerToken Optional `Authorization` token, with or without the `Bearer ` prefix.
     */
    suspend fun createFlightLog(
        payload: Map<String, Any?>,
        bearerToken: String? = null,
    ): AppSyncPostResult {
        val json = toJsonString(payload)
        val body = json.toRequestBody(JSON_MEDIA)
        // Only the first 8000 characters of the body are logged; the byte count is the UTF-8 size,
        // so it exceeds the character count for non-ASCII text.
        Timber.tag("AppSync").i(
            "POST flight log. url=%s bytes=%d body=%s",
            flightLogSyncUrl,
            json.toByteArray(Charsets.UTF_8).size,
            json.take(8000),
        )
        // Prefix the token with `Bearer ` unless it already has it.
        val normalizedAuthorization = bearerToken?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
            if (raw.startsWith("Bearer ", ignoreCase = true)) raw else "Bearer $raw"
        }
        // The pilot-scoped value is "1" only when an Authorization value exists; a blank or null
        // token leaves both values null.
        val pilotScopedHeader = if (normalizedAuthorization != null) "1" else null
        // NonCancellable keeps the POST and the response reads running even if the calling
        // coroutine is cancelled, so a request that reached the server is still classified.
        return withContext(NonCancellable) {
            val response = try {
                flightLogsApi.createFlightLog(flightLogSyncUrl, body, normalizedAuthorization, pilotScopedHeader)
            } catch (t: Throwable) {
                Timber.tag("AppSync").e(t, "POST threw url=%s", flightLogSyncUrl)
                // Transport errors have no HTTP code, so Failure uses 0; a message containing
                // "already synced" or an HTTP 409 exception counts as a duplicate.
                val msg = t.message.orEmpty()
                return@withContext if (msg.contains("already synced", ignoreCase = true) ||
                    (t as? HttpException)?.code() == 409
                ) {
                    AppSyncPostResult.AlreadySynced
                } else {
                    AppSyncPostResult.Failure(t.message ?: t.javaClass.simpleName, 0)
                }
            }
            // Each body stream is read here exactly once and the strings are reused below; a
            // failed read becomes an empty string.
            val responseRaw = runCatching { response.body()?.string() }.getOrNull().orEmpty()
            val errorRaw = runCatching { response.errorBody()?.string() }.getOrNull().orEmpty()
            // On errors the message comes from the error body, falling back to the normal body
            // when the error body is empty; for example, a 422 with {"message":"bad"} yields
            // "bad".
            val jsonMessage = extractJsonMessage(if (response.isSuccessful) responseRaw else errorRaw.ifEmpty { responseRaw })

            if (response.isSuccessful) {
                Timber.tag("AppSync").i(
                    "Response OK http=%s bodyChars=%d body=%s",
                    response.code(),
                    responseRaw.length,
                    responseRaw.take(8000).ifEmpty { "<empty>" },
                )
            } else {
                // This check only picks the log level; the returned result is decided by
                // classifyAppSyncHttpResponse, which repeats the same test.
                val alreadySynced = isAlreadySyncedError(jsonMessage, errorRaw.ifEmpty { responseRaw })
                if (alreadySynced || response.code() == 409) {
                    Timber.tag("AppSync").i(
                        "Response AlreadySynced http=%s message=%s body=%s",
                        response.code(),
                        jsonMessage.ifBlank { "<none>" },
                        errorRaw.take(8000).ifEmpty { "<empty>" },
                    )
                } else {
                    Timber.tag("AppSync").e(
                        "Response FAIL http=%s message=%s errorBodyChars=%d errorBody=%s",
                        response.code(),
                        jsonMessage.ifBlank { "<none>" },
                        errorRaw.length,
                        errorRaw.take(8000).ifEmpty { "<empty>" },
                    )
                }
            }

            // rawJson is chosen the same way as the text that jsonMessage was extracted from, so
            // both duplicate checks see the same body.
            classifyAppSyncHttpResponse(
                httpOk = response.isSuccessful,
                httpCode = response.code(),
                rawJson = if (response.isSuccessful) responseRaw else errorRaw.ifEmpty { responseRaw },
                message = jsonMessage,
            )
        }
    }

    /**
     * Tries "message", then "errors", then "error", and returns the first non-blank value. A body
     * that is not a JSON object, or that fails to parse, gives "". A non-string value such as an
     * errors array is returned as its JSON text.
     */
    private fun extractJsonMessage(body: String): String {
        if (body.isBlank()) return ""
        return runCatching {
            val o = JSONObject(body)
            when {
                o.optString("message", "").isNotBlank() -> o.optString("message")
                o.optString("errors", "").isNotBlank() -> o.optString("errors")
                o.optString("error", "").isNotBlank() -> o.optString("error")
                else -> ""
            }
        }.getOrDefault("")
    }

    /**
     * The order matters: success wins first, then duplicate text, then 409. Anything else is a
     * Failure whose message falls back to the code, so a 500 with an empty body gives
     * Failure("HTTP 500", 500).
     */
    private fun classifyAppSyncHttpResponse(
        httpOk: Boolean,
        httpCode: Int,
        rawJson: String,
        message: String,
    ): AppSyncPostResult {
        if (httpOk) return AppSyncPostResult.Success
        if (isAlreadySyncedError(message, rawJson)) return AppSyncPostResult.AlreadySynced
        if (httpCode == 409) return AppSyncPostResult.AlreadySynced
        val visible = message.ifBlank { "HTTP $httpCode" }
        return AppSyncPostResult.Failure(visible, httpCode = httpCode)
    }

    /**
     * Joins the message and the raw body and runs case-insensitive substring checks on them. For
     * example, {"errors":{"flight_id":["already exists"]}} matches through the final flight_id
     * plus "already" rule.
     */
    private fun isAlreadySyncedError(message: String, rawJson: String): Boolean {
        val combined = "$message\n$rawJson"
        if (combined.contains("already synced", ignoreCase = true)) return true
        if (ALREADY_ON_SERVER_ERROR_CODES.any { combined.contains(it, ignoreCase = true) }) return true
        if (combined.contains("already been taken", ignoreCase = true)) return true
        if (combined.contains("flight_id", ignoreCase = true) &&
            combined.contains("already", ignoreCase = true)
        ) {
            return true
        }
        return false
    }

    private fun toJsonString(value: Any?): String = toJsonElement(value).toString()

    /**
     * Recursively builds org.json values. Map entries with null keys are dropped, other keys are
     * stringified, and Lists become arrays. Any other type, including Sets and arrays, is stored
     * as its toString text.
     */
    private fun toJsonElement(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> value
        is Map<*, *> -> JSONObject().apply {
            value.forEach { (k, v) ->
                if (k != null) put(k.toString(), toJsonElement(v))
            }
        }
        is List<*> -> JSONArray().apply {
            value.forEach { put(toJsonElement(it)) }
        }
        else -> value.toString()
    }
}
