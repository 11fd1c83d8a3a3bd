/*
 * Downloads satellite images for the tiles that WebMercator plans around a flight path and returns
 * each one as a textured ground quad. load plans the tiles and queues one task per tile on a
 * two-thread pool. Each task fetches the image, scales it to 256 by 256, builds vertices in the
 * frame's coordinates and reports the result through onTile. A shared generation counter lets
 * cancel or a newer load make in-flight tasks drop their results and skip the older onComplete.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import com.elvitec.curo.flightlog.core.network.installLetsEncryptTrustIfNeeded
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object SatelliteTileLoader {
    private const val TAG = "NativeFlightMap"
    private const val USER_AGENT =
        "Mozilla/5.0 (Linux; Android 5.1; SM-G530H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.91 Mobile Safari/537.36"

    /**
     * A task whose captured value no longer matches this counter belongs to a request that has
     * been replaced or cancelled.
     */
    private val generation = AtomicInteger(0)
    private val executor = Executors.newFixedThreadPool(2)
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .installLetsEncryptTrustIfNeeded()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()
    }

    fun cancel() {
        generation.incrementAndGet()
    }

    fun load(frame: EnuFrame, points: List<EnuPoint>, onTile: (PendingMapTile) -> Unit, onComplete: () -> Unit) {
        // Incrementing here also cancels any earlier load that is still running.
        val gen = generation.incrementAndGet()
        val tiles = WebMercator.planTiles(frame, points)
        if (tiles.isEmpty()) {
            // This call runs on the caller's thread; the other onTile and onComplete calls run on
            // pool threads.
            onComplete()
            return
        }
        Log.i(TAG, "satellite tiles zoom=${tiles.first().z} count=${tiles.size}")
        val remaining = AtomicInteger(tiles.size)
        val loaded = AtomicInteger(0)

        fun finish() {
            // Every task ends by calling this, so the count reaches zero when all tasks are done;
            // onComplete fires only if no newer load or cancel came in meanwhile.
            if (remaining.decrementAndGet() == 0 && generation.get() == gen) {
                Log.i(TAG, "satellite tiles loaded=${loaded.get()}")
                onComplete()
            }
        }

        tiles.forEach { mt ->
            executor.execute {
                if (generation.get() != gen) {
                    finish()
                    return@execute
                }
                val bitmap = fetch(mt)
                // A cancel can arrive during the download, so the generation is checked again and
                // a stale bitmap is recycled.
                if (generation.get() != gen) {
                    bitmap?.recycle()
                } else if (bitmap != null) {
                    loaded.incrementAndGet()
                    onTile(PendingMapTile(mt, tileVertices(frame, mt), bitmap))
                }
                finish()
            }
        }
    }

    private fun fetch(tile: MercatorTile): Bitmap? {
        // Below Android M plain http is tried first, otherwise https; the other scheme serves as
        // the fallback.
        val urls = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listOf(WebMercator.tileUrl(tile, false), WebMercator.tileUrl(tile, true))
        } else {
            listOf(WebMercator.tileUrl(tile, true), WebMercator.tileUrl(tile, false))
        }
        for (url in urls) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", USER_AGENT)
                    .header("Accept", "image/jpeg,image/*;q=0.8")
                    .build()
                http.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "tile http ${response.code} $url")
                        // Returning from use moves on to the next URL; only a decoded bitmap
                        // returns from fetch.
                        return@use
                    }
                    val body = response.body ?: return@use
                    val stream = body.byteStream()
                    val opts = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
                    val bitmap = BitmapFactory.decodeStream(stream, null, opts) ?: return@use
                    return if (bitmap.width == 256 && bitmap.height == 256) {
                        bitmap
                    } else {
                        // Any other size is rescaled to 256 by 256, and the source is recycled
                        // only if a new bitmap was made.
                        Bitmap.createScaledBitmap(bitmap, 256, 256, true).also {
                            if (it !== bitmap) bitmap.recycle()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "tile fail $url: ${e.message}")
            }
        }
        return null
    }

    /**
     * Builds two triangles, NW-NE-SE and NW-SE-SW, with five floats per vertex: east, a fixed
     * height, north, u, v; u runs from 0 to 1 west to east and v from 0 to 1 north to south.
     */
    private fun tileVertices(frame: EnuFrame, tile: MercatorTile): FloatArray {
        val nw = WebMercator.tileNorthWest(tile)
        // The other corners are the north-west corners of the neighbouring tiles to the east,
        // south and south-east.
        val ne = WebMercator.tileNorthWest(MercatorTile(tile.z, tile.x + 1, tile.y))
        val sw = WebMercator.tileNorthWest(MercatorTile(tile.z, tile.x, tile.y + 1))
        val se = WebMercator.tileNorthWest(MercatorTile(tile.z, tile.x + 1, tile.y + 1))
        val frameAlt = frame.originAlt
        val pNw = frame.toEnu(nw.latitude, nw.longitude, frameAlt, 0f)
        val pNe = frame.toEnu(ne.latitude, ne.longitude, frameAlt, 0f)
        val pSw = frame.toEnu(sw.latitude, sw.longitude, frameAlt, 0f)
        val pSe = frame.toEnu(se.latitude, se.longitude, frameAlt, 0f)
        val y = -0.15f
        return floatArrayOf(
            pNw.east, y, pNw.north, 0f, 0f,
            pNe.east, y, pNe.north, 1f, 0f,
            pSe.east, y, pSe.north, 1f, 1f,
            pNw.east, y, pNw.north, 0f, 0f,
            pSe.east, y, pSe.north, 1f, 1f,
            pSw.east, y, pSw.north, 0f, 1f,
        )
    }
}
