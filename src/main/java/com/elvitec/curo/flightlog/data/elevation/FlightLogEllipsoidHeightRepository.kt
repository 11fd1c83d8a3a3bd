/*
 * Looks up ellipsoid height for a coordinate, serving repeat lookups from a bounded in-memory LRU
 * cache keyed on a coordinate grid. On a cache miss, the first caller for a grid cell becomes the
 * owner and fetches through fetchWithRetry, while later callers for that cell await the owner's
 * CompletableDeferred. The cache is guarded by its own monitor and the in-flight map by
 * inFlightLock, so the two are locked separately. Null results are handed to waiting callers but
 * never cached, so the next call for that cell fetches again.
 */
package com.elvitec.curo.flightlog.data.elevation

import com.elvitec.curo.flightlog.core.network.ElevationApi
import com.elvitec.curo.flightlog.domain.model.EllipsoidHomeResult
import com.elvitec.curo.flightlog.domain.repo.EllipsoidHeightRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt

@Singleton
class FlightLogEllipsoidHeightRepository @Inject constructor(
    private val elevationApi: ElevationApi,
) : EllipsoidHeightRepository {

    /**
     * Coordinates are snapped to thousandths of a degree, so for example latitude 47.12345 becomes
     * 47123.45 and rounds to 47123, and any point in that cell reuses the same entry.
     */
    private data class CacheKey(val latE3: Int, val lonE3: Int) {
        override fun toString(): String = "latE3=$latE3,lonE3=$lonE3"

        companion object {
            fun from(latitude: Double, longitude: Double): CacheKey =
                CacheKey(
                    (latitude * COORD_GRID).roundToInt(),
                    (longitude * COORD_GRID).roundToInt(),
                )
        }
    }

    // Access-ordered, so the first entry is the least recently used one.
    private val cache = LinkedHashMap<CacheKey, EllipsoidHomeResult>(64, 0.75f, true)

    // Concurrent callers for the same grid cell share a single request.
    private val inFlight = HashMap<CacheKey, CompletableDeferred<EllipsoidHomeResult?>>()
    private val inFlightLock = Any()

    /**
     * Steps run in a fixed order: cache, then a shared in-flight request, then a fetch of its own.
     * The returned result is the stored one for the whole cell, not for the exact point requested.
     */
    override suspend fun getGroundElevation(latitude: Double, longitude: Double): EllipsoidHomeResult? {
        val key = CacheKey.from(latitude, longitude)

        synchronized(cache) {
            cache[key]
        }?.let { cached ->
            Timber.tag(TAG).i(
                "elevation cache hit key=%s hae=%.3f (requested lat=%.6f lon=%.6f)",
                key,
                cached.ellipsoidHeightMeters,
                latitude,
                longitude,
            )
            return cached
        }

        // Only one caller per key can see an empty slot inside the lock, so exactly one owner is
        // chosen, and the rest get isOwner false.
        val (deferred, isOwner) = synchronized(inFlightLock) {
            val existing = inFlight[key]
            if (existing != null) {
                existing to false
            } else {
                val created = CompletableDeferred<EllipsoidHomeResult?>()
                inFlight[key] = created
                created to true
            }
        }

        if (!isOwner) {
            Timber.tag(TAG).i(
                "elevation in-flight wait key=%s (requested lat=%.6f lon=%.6f)",
                key,
                latitude,
                longitude,
            )
            // A waiter receives whatever the owner completes with: a result, null, or the owner's
            // exception, including its cancellation.
            return deferred.await()
        }

        return try {
            val result = fetchWithRetry(latitude, longitude)
            if (result != null) {
                synchronized(cache) {
                    // At 64 entries the least recently accessed entry is dropped before the
                    // insert, so the size stays at or below CACHE_MAX_ENTRIES.
                    if (cache.size >= CACHE_MAX_ENTRIES) {
                        cache.entries.firstOrNull()?.key?.let { cache.remove(it) }
                    }
                    cache[key] = result
                }
            }
            // The result is cached before the deferred is completed and the key is removed. A
            // caller arriving after the removal therefore hits the cache, unless the result was
            // null.
            deferred.complete(result)
            synchronized(inFlightLock) {
                inFlight.remove(key)
            }
            result
        } catch (t: Throwable) {
            // The key is cleared so a later call starts a fresh request instead of awaiting a
            // failed deferred. The throwable is then passed to waiters and rethrown to the owner.
            synchronized(inFlightLock) {
                inFlight.remove(key)
            }
            deferred.completeExceptionally(t)
            throw t
        }
    }

    /**
     * Makes up to MAX_ATTEMPTS calls. A response with null data is retried after a delay. An error
     * that cannot be retried, or a retryable error on the last attempt, returns null at once.
     * Running out of attempts on null data logs and returns null.
     */
    private suspend fun fetchWithRetry(latitude: Double, longitude: Double): EllipsoidHomeResult? {
        var lastError: Throwable? = null
        repeat(MAX_ATTEMPTS) { attemptIndex ->
            val attempt = attemptIndex + 1
            Timber.tag(TAG).i(
                "elevation request lat=%.6f lon=%.6f attempt=%d/%d",
                latitude,
                longitude,
                attempt,
                MAX_ATTEMPTS,
            )
            try {
                val response = elevationApi.getElevation(latitude, longitude)
                val data = response.data
                if (data == null) {
                    Timber.tag(TAG).w(
                        "elevation data=null lat=%.6f lon=%.6f message=%s attempt=%d",
                        latitude,
                        longitude,
                        response.message,
                        attempt,
                    )
                    lastError = IllegalStateException("elevation data=null message=${response.message}")
                    if (attempt < MAX_ATTEMPTS) {
                        delay(retryDelayMs(attempt))
                    }
                } else {
                    Timber.tag(TAG).i(
                        "elevation OK lat=%.6f lon=%.6f hae=%.3f egm96=%.3f geoid=%.3f attempt=%d",
                        data.lat,
                        data.lon,
                        data.hae,
                        data.egm96,
                        data.geoidUndulation,
                        attempt,
                    )
                    return EllipsoidHomeResult(
                        data.lat,
                        data.lon,
                        data.hae,
                        data.egm96,
                        data.geoidUndulation,
                    )
                }
            } catch (t: Throwable) {
                // Cancellation is rethrown so it is never logged or retried like a network
                // failure.
                if (t is CancellationException) throw t
                lastError = t
                val retry = isRetryable(t) && attempt < MAX_ATTEMPTS
                val http = t as? HttpException
                // Reading the error body can itself throw, so any failure there falls back to null
                // and the log uses the exception message instead.
                val body = try {
                    http?.response()?.errorBody()?.string()
                } catch (_: Throwable) {
                    null
                }
                Timber.tag(TAG).e(
                    t,
                    "elevation request FAILED lat=%.6f lon=%.6f attempt=%d/%d http=%s body=%s retry=%s",
                    latitude,
                    longitude,
                    attempt,
                    MAX_ATTEMPTS,
                    http?.code()?.toString() ?: "n/a",
                    (body?.takeIf { it.isNotBlank() } ?: t.message.orEmpty()).take(4000),
                    retry,
                )
                if (!retry) return null
                delay(retryDelayMs(attempt))
            }
        }

        Timber.tag(TAG).e(
            lastError,
            "elevation gave up lat=%.6f lon=%.6f after %d attempts last=%s",
            latitude,
            longitude,
            MAX_ATTEMPTS,
            lastError?.message,
        )
        return null
    }

    /**
     * Network I/O errors and HTTP 5xx responses are retried, while 4xx and all other exceptions
     * end the fetch with null.
     */
    private fun isRetryable(error: Throwable): Boolean =
        error is IOException ||
            (error is HttpException && error.code() >= 500)

    /**
     * The delay grows linearly: 800, 1600 and 2400 ms after attempts 1 to 3.
     */
    private fun retryDelayMs(attempt: Int): Long =
        RETRY_BASE_DELAY_MS * attempt

    private companion object {
        const val TAG = "EllipsoidHae"
        const val MAX_ATTEMPTS = 4
        const val RETRY_BASE_DELAY_MS = 800L
        const val CACHE_MAX_ENTRIES = 64
        const val COORD_GRID = 1_000.0
    }
}
