/*
 * Simplifies a flight path with Douglas–Peucker. Both endpoints are marked, and each segment then
 * keeps its farthest interior point whenever that point lies beyond the tolerance, splitting the
 * segment in two at that point. Distances combine haversine ground distance with height
 * difference, so a climb along a straight ground track is kept. The marked points are then
 * filtered in their original order. If more than maxOutputPoints survive, an even stride resamples
 * them to that exact count.
 */
package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.ranges.coerceIn

/**
 * Reduces vertex count while preserving the visible flight path on maps.
 * Uses Douglas–Peucker simplification in local 3D meters (altitude included).
 */
object DensifyFlightPathPoints {
    /** Distance tolerance in meters for the simplification. */
    const val DEFAULT_TOLERANCE_METERS = 0.3
    /**
     * Caps the size of the returned list, and any larger simplified result is resampled rather
     * than simplified further.
     */
    const val MAX_OUTPUT_POINTS = 4_000

    fun simplify(
        points: List<FlightPathPoint>,
        toleranceMeters: Double = DEFAULT_TOLERANCE_METERS,
        maxOutputPoints: Int = MAX_OUTPUT_POINTS
    ): List<FlightPathPoint> {
        // With two or fewer points every point is an endpoint and would be kept anyway, so the
        // input list itself is returned.
        if (points.size <= 2) return points

        // The flags are shared by all recursive calls and are only ever set to true, so the final
        // set is the union of every split point.
        val keep = BooleanArray(points.size)
        keep[0] = true
        keep[points.lastIndex] = true
        dpRecurse(points, 0, points.lastIndex, toleranceMeters, keep)

        var result = points.filterIndexed { index, _ -> keep[index] }
        if (result.size > maxOutputPoints) {
            // For 10001 kept points and a cap of 4000, stride is 10000/3999, about 2.5006. Here i
            // = 0 picks index 0 and i = 3999 picks index 10000, so both endpoints survive, and
            // coerceIn guards against floating-point overshoot.
            val stride = (result.size - 1).toDouble() / (maxOutputPoints - 1)
            result = (0 until maxOutputPoints).map { i ->
                result[(i * stride).toInt().coerceIn(0, result.lastIndex)]
            }
        }
        return result
    }

    private fun dpRecurse(
        points: List<FlightPathPoint>,
        startIdx: Int,
        endIdx: Int,
        tolerance: Double,
        keep: BooleanArray
    ) {
        // A span of fewer than three points has no interior point to test.
        if (endIdx - startIdx < 2) return

        var maxDist = 0.0
        var maxIdx = startIdx
        val start = points[startIdx]
        val end = points[endIdx]

        // The strict comparison lets the first of two equally distant points win.
        for (i in startIdx + 1 until endIdx) {
            val dist = perpendicularDistanceMeters(points[i], start, end)
            if (dist > maxDist) {
                maxDist = dist
                maxIdx = i
            }
        }

        // When nothing exceeds the tolerance, the interior points stay unmarked and are dropped.
        // maxIdx serves as the shared endpoint of both halves.
        if (maxDist > tolerance) {
            keep[maxIdx] = true
            dpRecurse(points, startIdx, maxIdx, tolerance, keep)
            dpRecurse(points, maxIdx, endIdx, tolerance, keep)
        }
    }

    private fun perpendicularDistanceMeters(
        point: FlightPathPoint,
        lineStart: FlightPathPoint,
        lineEnd: FlightPathPoint
    ): Double {
        // The nearest point is projected in raw degree space, with longitude and latitude treated
        // as planar, and only the final gap is converted to meters.
        val dx = lineEnd.longitude - lineStart.longitude
        val dy = lineEnd.latitude - lineStart.latitude
        val dh = lineEnd.heightMeters - lineStart.heightMeters

        val px = point.longitude - lineStart.longitude
        val py = point.latitude - lineStart.latitude

        val lineLengthSq = dx * dx + dy * dy
        // When start and end share a horizontal position, the distance is measured to the vertical
        // segment between their heights.
        if (lineLengthSq == 0.0) {
            val flat = haversineMeters(point.latitude, point.longitude, lineStart.latitude, lineStart.longitude)
            val low = minOf(lineStart.heightMeters, lineEnd.heightMeters)
            val high = maxOf(lineStart.heightMeters, lineEnd.heightMeters)
            // With end heights 10 and 30, a point at 35 has a rise of 5, while a point at 20 has a
            // rise of 0.
            val rise = abs(point.heightMeters - point.heightMeters.coerceIn(low, high))
            return sqrt(flat * flat + rise * rise)
        }

        // Clamping keeps the nearest point on the segment, so a raw t of 1.4 becomes 1.0 and the
        // distance is measured to the end point.
        val t = ((px * dx + py * dy) / lineLengthSq).coerceIn(0.0, 1.0)
        val nearestLon = lineStart.longitude + t * dx
        val nearestLat = lineStart.latitude + t * dy
        val nearestHeight = lineStart.heightMeters + t * dh

        val horizontal = haversineMeters(
            point.latitude,
            point.longitude,
            nearestLat,
            nearestLon
        )
        val vertical = abs(point.heightMeters - nearestHeight)
        return sqrt(horizontal * horizontal + vertical * vertical)
    }

    private fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Uses the mean Earth radius in meters, so the result is a great-circle distance on a
        // sphere.
        val R = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2) * sin(dLon / 2)
        val c = 2 * kotlin.math.atan2(sqrt(a), sqrt(1 - a))
        return R * c
    }
}
