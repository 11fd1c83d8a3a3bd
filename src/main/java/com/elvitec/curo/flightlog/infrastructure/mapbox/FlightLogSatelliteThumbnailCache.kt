package com.elvitec.curo.flightlog.infrastructure.mapbox

import com.elvitec.curo.flightlog.infrastructure.native3d.MercatorTile
import com.elvitec.curo.flightlog.infrastructure.native3d.WebMercator
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Satellite thumbnail of a flight's start location: the satellite tile that holds the position,
 * fetched from the same tile servers as the native map, kept as one file per log in the parse
 * cache folder.
 */
object FlightLogSatelliteThumbnailCache {
    private const val TAG = "FlightThumbnail"
    private const val THUMBNAIL_ZOOM = 16

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()
    }

    fun thumbnailFile(dir: File, logId: String): File = File(dir, "${logId}_satellite.jpg")

    /** Downloads the tile under ([lat], [lon]) into [cacheDir]; the file's path, or null on failure. */
    suspend fun downloadAndCache(cacheDir: File, logId: String, lat: Double, lon: Double): String? =
        withContext(Dispatchers.IO) {
            val tile = MercatorTile(
                THUMBNAIL_ZOOM,
                WebMercator.lonToTileX(lon, THUMBNAIL_ZOOM),
                WebMercator.latToTileY(lat, THUMBNAIL_ZOOM),
            )
            val url = WebMercator.tileUrl(tile, https = true)
            try {
                val request = Request.Builder().url(url).header("Accept", "image/jpeg,image/*;q=0.8").build()
                http.newCall(request).execute().use { response ->
                    val bytes = response.body?.bytes()
                    if (!response.isSuccessful || bytes == null || bytes.isEmpty()) {
                        Timber.tag(TAG).w("thumbnail http %d %s", response.code, url)
                        return@withContext null
                    }
                    cacheDir.mkdirs()
                    // Written under a temporary name first, so a reader never sees half a file.
                    val target = thumbnailFile(cacheDir, logId)
                    val tmp = File(cacheDir, "${target.name}.tmp")
                    tmp.writeBytes(bytes)
                    if (!tmp.renameTo(target)) {
                        tmp.delete()
                        return@withContext null
                    }
                    target.absolutePath
                }
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "thumbnail download failed %s", url)
                null
            }
        }
}
