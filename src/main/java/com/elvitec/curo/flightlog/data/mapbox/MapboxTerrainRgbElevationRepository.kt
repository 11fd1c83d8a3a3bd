/*
 * Looks up terrain elevations for latitude/longitude pairs by mapping each pair to a zoom-14
 * Terrain-RGB tile and a pixel inside it, downloading missing tile PNGs with OkHttp and decoding
 * that pixel with TerrainRgbDecoder. The single-point method wraps the batch method. Tiles are
 * deduplicated per call and kept as raw PNG bytes in an LRU cache shared across calls, so later
 * batches reuse them. Results keep input order and size, with null where no tile is available.
 */
package com.elvitec.curo.flightlog.data.mapbox

import android.util.LruCache
import com.elvitec.curo.flightlog.domain.mission.TerrainElevationRepository
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

@Singleton
class MapboxTerrainRgbElevationRepository @Inject constructor(
    @Named("mapbox") private val okHttpClient: OkHttpClient,
    @Named("mapboxAccessToken") private val accessToken: String
) : TerrainElevationRepository {
    /**
     * As a data class, equal zoom/x/y values compare and hash equal, so distinct() and the cache
     * treat them as one tile.
     */
    private data class TileKey(val zoom: Int, val x: Int, val y: Int)

    /**
     * With the default sizeOf, each entry counts as 1, so this holds up to 64 tiles whatever their
     * byte size.
     */
    private val tileCache = LruCache<TileKey, ByteArray>(MAX_CACHE_TILES)
    /**
     * Limits concurrent downloads across callers; within one call the loop awaits each fetch
     * before starting the next.
     */
    private val fetchSemaphore = Semaphore(MAX_CONCURRENT_TILE_FETCHES)

    override suspend fun getElevationMeters(latitude: Double, longitude: Double): Double? =
        getElevationsMeters(listOf(latitude to longitude)).firstOrNull()

    override suspend fun getElevationsMeters(
        coordinates: List<Pair<Double, Double>>
    ): List<Double?> = withContext(Dispatchers.IO) {
        /**
         * A blank token yields one null per input, so callers still get a list matching their
         * input size.
         */
        if (accessToken.isBlank()) {
            Timber.tag(TAG).d("getElevations: skipped — mapbox access token blank")
            return@withContext coordinates.map { null }
        }
        if (coordinates.isEmpty()) return@withContext emptyList()

        val tiles = coordinates.map { (lat, lon) ->
            MapboxTerrainTileMath.tileCoordinate(lat, lon)
        }
        /**
         * For example, 100 samples inside one tile give one key and at most one download.
         */
        val uniqueKeys = tiles.map { TileKey(it.zoom, it.x, it.y) }.distinct()
        val cachedBefore = uniqueKeys.count { tileCache.get(it) != null }
        Timber.tag(TAG).d(
            "getElevations: samples=%d uniqueTiles=%d cached=%d zoom=%d",
            coordinates.size,
            uniqueKeys.size,
            cachedBefore,
            MapboxTerrainTileMath.DEFAULT_ZOOM
        )

        for (key in uniqueKeys) {
            if (tileCache.get(key) != null) continue
            fetchSemaphore.acquire()
            try {
                // Rechecks after waiting for a permit because another caller may have cached the
                // tile meanwhile; `continue` still runs the finally block, so the permit is
                // released.
                if (tileCache.get(key) != null) continue
                fetchTilePng(key)?.let { png -> tileCache.put(key, png) }
            } finally {
                fetchSemaphore.release()
            }
        }

        /**
         * tiles[index] lines up with coordinates because both lists come from the same input in
         * the same order.
         */
        val elevations = coordinates.mapIndexed { index, (lat, lon) ->
            val coord = tiles[index]
            val key = TileKey(coord.zoom, coord.x, coord.y)
            val png = tileCache.get(key)
            when {
                png == null -> {
                    if (index < DEBUG_SAMPLE_LOG_LIMIT) {
                        Timber.tag(TAG).d(
                            "sample[%d] lat=%.6f lon=%.6f tile=%s — tile PNG missing",
                            index, lat, lon, key
                        )
                    }
                    null
                }
                else -> TerrainRgbDecoder.elevationMetersAt(png, coord.pixelX, coord.pixelY)
            }
        }
        logElevationSummary(elevations)
        elevations
    }

    /**
     * Returns the tile PNG bytes, or null on a non-success HTTP status, a null body or any thrown
     * exception. Because of that null, the caller caches nothing for the tile.
     */
    private fun fetchTilePng(key: TileKey): ByteArray? {
        val url = buildString {
            append("https://api.mapbox.com/v4/mapbox.terrain-rgb/")
            append(key.zoom)
            append('/')
            append(key.x)
            append('/')
            append(key.y)
            append(".pngraw")
            append("?access_token=")
            append(accessToken)
        }
        return runCatching {
            okHttpClient.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.tag(TAG).w("Terrain tile HTTP %s for %s", response.code, key)
                    // Non-local return from the inline `use` block: the response is closed and
                    // fetchTilePng returns null.
                    return null
                }
                val body = response.body?.bytes()
                Timber.tag(TAG).d(
                    "tile fetched %s — %s bytes",
                    key,
                    body?.size?.toString() ?: "null body"
                )
                body
            }
        }.onFailure { error ->
            Timber.tag(TAG).w(error, "Terrain tile fetch failed for %s", key)
        }.getOrNull()
    }

    companion object {
        private const val TAG = "TerrainElevation"
        private const val MAX_CACHE_TILES = 64
        private const val MAX_CONCURRENT_TILE_FETCHES = 12
        private const val DEBUG_SAMPLE_LOG_LIMIT = 5
    }

    /**
     * Returns early when no value is non-null, because min() and max() throw on an empty list.
     */
    private fun logElevationSummary(elevations: List<Double?>) {
        val valid = elevations.filterNotNull()
        val nullCount = elevations.size - valid.size
        if (valid.isEmpty()) {
            Timber.tag(TAG).d("summary: all null (%d samples)", elevations.size)
            return
        }
        Timber.tag(TAG).d(
            "summary: samples=%d valid=%d null=%d min=%.2f max=%.2f avg=%.2f m",
            elevations.size,
            valid.size,
            nullCount,
            valid.min(),
            valid.max(),
            valid.average()
        )
    }
}
