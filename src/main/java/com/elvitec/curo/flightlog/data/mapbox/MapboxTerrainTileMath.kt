/*
 * Converts latitude/longitude to Web Mercator tile indices at a given zoom, plus the pixel inside
 * the 256-px tile. The repository uses these to choose a Terrain-RGB tile and sample it.
 */
package com.elvitec.curo.flightlog.data.mapbox

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.tan

object MapboxTerrainTileMath {
    /** Tiles are 256 px square; tile rows count from the top. */
    private const val TILE_SIZE = 256.0

    const val DEFAULT_ZOOM = 14

    data class TileCoordinate(
        val zoom: Int,
        val x: Int,
        val y: Int,
        val pixelX: Int,
        val pixelY: Int
    )

    fun tileCoordinate(
        latitude: Double,
        longitude: Double,
        zoom: Int = DEFAULT_ZOOM
    ): TileCoordinate {
        val n = 1 shl zoom
        val xFloat = (longitude + 180.0) / 360.0 * n
        val latRad = Math.toRadians(latitude)
        /**
         * At zoom 14 (n = 16384), latitude 0 and longitude 0 give xFloat = yFloat = 8192, so tile
         * (8192, 8192) and pixel (0, 0).
         */
        val yFloat = (1.0 - ln(tan(latRad) + 1.0 / cos(latRad)) / PI) / 2.0 * n
        /**
         * Longitude 180 gives xFloat 16384, which is clamped to tile 16383. Its pixel (16384 −
         * 16383) × 256 = 256 is then clamped to 255.
         */
        val tileX = floor(xFloat).toInt().coerceIn(0, n - 1)
        val tileY = floor(yFloat).toInt().coerceIn(0, n - 1)
        val pixelX = ((xFloat - tileX) * TILE_SIZE).toInt().coerceIn(0, TILE_SIZE.toInt() - 1)
        val pixelY = ((yFloat - tileY) * TILE_SIZE).toInt().coerceIn(0, TILE_SIZE.toInt() - 1)
        return TileCoordinate(
            zoom = zoom,
            x = tileX,
            y = tileY,
            pixelX = pixelX,
            pixelY = pixelY
        )
    }
}
