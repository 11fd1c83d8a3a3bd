package com.elvitec.curo.flightlog.data.mapbox

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color

/**
 * Mapbox Terrain-RGB: elevation_m = -10000 + (r * 256 * 256 + g * 256 + b) * 0.1
 * Samples the pixel at [pixelX, pixelY] (clamped to the bitmap) within a raster tile PNG of at least 256×256.
 */
object TerrainRgbDecoder {
    private const val TILE_SIZE = 256

    fun elevationMetersAt(
        pngBytes: ByteArray,
        pixelX: Int,
        pixelY: Int,
    ): Double? {
        val bitmap = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.size) ?: return null
        if (bitmap.width < TILE_SIZE || bitmap.height < TILE_SIZE) {
            bitmap.recycle()
            return null
        }
        val x = pixelX.coerceIn(0, bitmap.width - 1)
        val y = pixelY.coerceIn(0, bitmap.height - 1)
        val pixel = bitmap.getPixel(x, y)
        // The pixel is already copied into an Int, so the bitmap can be freed before the colour is
        // decoded.
        bitmap.recycle()
        return rgbToElevationMeters(
            Color.red(pixel),
            Color.green(pixel),
            Color.blue(pixel),
        )
    }

    /**
     * Example: r=1, g=134, b=160 gives 65536 + 34304 + 160 = 100000, times 0.1 is 10000, minus
     * 10000 is 0 m.
     */
    fun rgbToElevationMeters(
        r: Int,
        g: Int,
        b: Int,
    ): Double = -10000.0 + (r * 256.0 * 256.0 + g * 256.0 + b) * 0.1
}
