/*
 * Converts between latitude and longitude and XYZ Web Mercator tile indices, and chooses the tiles
 * that cover a flight. planTiles takes the path's east/north bounding box, pads it, and converts
 * its corners to a lat/lon box. tilesInBounds then lists the tiles in that box, and planTiles
 * zooms out from MAX_ZOOM until the list fits MAX_TILES or MIN_ZOOM is reached.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sinh
import kotlin.math.tan

object WebMercator {
    /**
     * Extra ground covered around the GPS path: the larger flight extent times [SPAN_PAD_FACTOR],
     * but at least [MIN_PAD_METERS].
     */
    fun coveragePadMeters(minE: Float, maxE: Float, minN: Float, maxN: Float): Float {
        // Example: a 300 by 100 m extent gives 1050 m, while a 100 m extent gives 350 m, so 480 m
        // is used.
        val e = maxE - minE
        val n = maxN - minN
        return maxOf(maxOf(e, n) * SPAN_PAD_FACTOR, MIN_PAD_METERS)
    }

    fun tileUrl(tile: MercatorTile, https: Boolean): String {
        val scheme = if (https) "https" else "http"
        // The host number (x + y) mod 4 spreads neighbouring tiles over four hosts.
        return "$scheme://mt${(tile.x + tile.y) % 4}.google.com/vt/lyrs=s&x=${tile.x}&y=${tile.y}&z=${tile.z}&hl=en"
    }

    fun lonToTileX(longitude: Double, zoom: Int): Int {
        val n = 1 shl zoom
        // At zoom 1, longitude 0 gives tile 1, and longitude 180 gives 2, which is clamped to 1.
        return (((longitude + 180.0) / 360.0) * n).toInt().coerceIn(0, n - 1)
    }

    fun latToTileY(latitude: Double, zoom: Int): Int {
        val n = 1 shl zoom
        // Clamping keeps tan and 1/cos finite; latitude 0 gives y = n / 2.
        val clamped = latitude.coerceIn(-85.0511, 85.0511)
        val rad = Math.toRadians(clamped)
        val y = (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0 * n
        return y.toInt().coerceIn(0, n - 1)
    }

    /** Returns north-west corner of an XYZ tile in lat/lon. */
    fun tileNorthWest(tile: MercatorTile): LatLon {
        val n = 1 shl tile.z
        val lon = tile.x / n.toDouble() * 360.0 - 180.0
        // This is the inverse of latToTileY: y = n / 2 maps to the equator.
        val latRad = atan(sinh(PI * (1.0 - 2.0 * tile.y / n)))
        return LatLon(Math.toDegrees(latRad), lon)
    }

    fun planTiles(frame: EnuFrame, points: List<EnuPoint>): List<MercatorTile> {
        if (points.isEmpty()) return emptyList()
        var minE = Float.POSITIVE_INFINITY
        var maxE = Float.NEGATIVE_INFINITY
        var minN = Float.POSITIVE_INFINITY
        var maxN = Float.NEGATIVE_INFINITY
        for (p in points) {
            minE = min(minE, p.east)
            maxE = max(maxE, p.east)
            minN = min(minN, p.north)
            maxN = max(maxN, p.north)
        }
        val pad = coveragePadMeters(minE, maxE, minN, maxN)
        minE -= pad
        minN -= pad
        maxE += pad
        maxN += pad
        // The lat/lon box is taken over all four converted corners, so it holds whichever corner
        // ends up extreme.
        val corners = listOf(
            frame.toLatLon(minE, minN),
            frame.toLatLon(minE, maxN),
            frame.toLatLon(maxE, minN),
            frame.toLatLon(maxE, maxN),
        )
        val minLat = corners.minOf { it.latitude }
        val maxLat = corners.maxOf { it.latitude }
        val minLon = corners.minOf { it.longitude }
        val maxLon = corners.maxOf { it.longitude }

        var zoom = MAX_ZOOM
        var tiles = tilesInBounds(minLat, maxLat, minLon, maxLon, zoom)
        // If the list is still over MAX_TILES at MIN_ZOOM, it is returned as it is.
        while (tiles.size > MAX_TILES && zoom > MIN_ZOOM) {
            zoom -= 1
            tiles = tilesInBounds(minLat, maxLat, minLon, maxLon, zoom)
        }
        return tiles
    }

    private fun tilesInBounds(minLat: Double, maxLat: Double, minLon: Double, maxLon: Double, zoom: Int): List<MercatorTile> {
        val minX = lonToTileX(minLon, zoom)
        val maxX = lonToTileX(maxLon, zoom)
        // Tile y grows southward, so the northern edge gives the smallest y.
        val minY = latToTileY(maxLat, zoom)
        val maxY = latToTileY(minLat, zoom)
        val out = ArrayList<MercatorTile>((maxX - minX + 1) * (maxY - minY + 1))
        for (x in minX..maxX) for (y in minY..maxY) out.add(MercatorTile(zoom, x, y))
        return out
    }

    private const val MIN_ZOOM = 12
    private const val MAX_ZOOM = 17
    const val MAX_TILES = 32
    private const val SPAN_PAD_FACTOR = 3.5f
    private const val MIN_PAD_METERS = 480f
}
