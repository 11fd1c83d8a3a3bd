/*
 * Turns a list of flight points into local east/up/north offsets in meters and builds a smoothed,
 * denser polyline for 3D display. fromPath filters and caps the input, anchors a frame at the
 * first kept point and the lowest altitude, and converts each point. It then runs dropDuplicates,
 * lightlySmooth and catmullRom in that order. sampleAt and cutIndex map a 0..1 progress onto the
 * resulting list, and toLatLon reverses the horizontal conversion with the same origin and scale.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlin.math.atan2
import kotlin.math.cos

/** GPS trace converted to a local east/north/up frame plus smoothed map geometry. */
class EnuFrame(
    val originLat: Double,
    val originLon: Double,
    val originAlt: Double,
) {
    /**
     * A degree of longitude shrinks with cos(latitude), e.g. at 60° it is 55,270 m. The 0.2 floor
     * holds the scale at 22,108 m from about 78.5° latitude up, so the division in toLatLon never
     * nears zero.
     */
    private val metersPerDegLon =
        METERS_PER_DEG_LAT * cos(Math.toRadians(originLat)).coerceAtLeast(0.2)

    /**
     * This is a flat equirectangular approximation, so error grows with distance from the origin;
     * up is relative to originAlt.
     */
    fun toEnu(latitude: Double, longitude: Double, altitudeMeters: Double, headingDegrees: Float): EnuPoint =
        EnuPoint(
            east = ((longitude - originLon) * metersPerDegLon).toFloat(),
            up = (altitudeMeters - originAlt).toFloat(),
            north = ((latitude - originLat) * METERS_PER_DEG_LAT).toFloat(),
            headingDegrees = headingDegrees,
        )

    /**
     * Only the horizontal part of toEnu is reversed; altitude is not recovered.
     */
    fun toLatLon(east: Float, north: Float): LatLon = LatLon(
        latitude = originLat + north / METERS_PER_DEG_LAT,
        longitude = originLon + east / metersPerDegLon,
    )

    companion object {
        private const val METERS_PER_DEG_LAT = 110_540.0
        // With 3,200 samples and 8 spline steps the output can reach 25,593 points, which is why
        // SMOOTH_MAX trims it again.
        private const val MAX_SAMPLES = 3_200
        private const val CATMULL_STEPS = 8
        private const val SMOOTH_MAX = 10_000

        // Returns null when fewer than two points pass validation.
        fun fromPath(points: List<FlightPathPoint>): Pair<EnuFrame, List<EnuPoint>>? {
            val valid = points.filter { DjiHomeCoordinates.isValid(it.latitude, it.longitude) }
            val down = downsample(valid)
            if (down.size < 2) return null

            // Using the lowest altitude as origin keeps every up value of the raw points at zero
            // or above.
            val minAlt = down.minOf { it.mapAltitudeMeters() }
            val frame = EnuFrame(down.first().latitude, down.first().longitude, minAlt)
            val raw = down.mapIndexed { index, point ->
                frame.toEnu(
                    point.latitude,
                    point.longitude,
                    point.mapAltitudeMeters(),
                    point.headingDegrees?.toFloat() ?: headingBetween(down, index),
                )
            }
            // Duplicates are removed first, so the smoothing and the spline never work on
            // zero-length segments.
            return frame to catmullRom(lightlySmooth(dropDuplicates(raw)))
        }

        // Interpolates by index, not distance, so progress is a fraction of points rather than of
        // path length. With 5 points and progress 0.6, position is 2.4, index 2 and frac 0.4;
        // progress 1 gives index 3 and frac 1, which is the last point.
        fun sampleAt(points: List<EnuPoint>, progress: Float): EnuPoint {
            if (points.isEmpty()) return EnuPoint(0f, 0f, 0f, 0f)
            if (points.size == 1) return points.first()
            val p = progress.coerceIn(0f, 1f)
            val position = p * points.lastIndex
            val index = position.toInt().coerceIn(0, points.lastIndex - 1)
            val frac = position - index
            val a = points[index]
            val b = points[index + 1]
            return EnuPoint(
                east = a.east + (b.east - a.east) * frac,
                up = a.up + (b.up - a.up) * frac,
                north = a.north + (b.north - a.north) * frac,
                headingDegrees = lerpHeading(a.headingDegrees, b.headingDegrees, frac),
            )
        }

        fun cutIndex(points: List<EnuPoint>, progress: Float): Int {
            if (points.isEmpty()) return 0
            // Truncates, so with 5 points progress 0.6 gives index 2.
            return (progress.coerceIn(0f, 1f) * points.lastIndex).toInt()
                .coerceIn(0, points.lastIndex)
        }

        private fun downsample(points: List<FlightPathPoint>): List<FlightPathPoint> {
            if (points.size <= MAX_SAMPLES) return points
            // For 6,400 points step is about 2.0003. The last point is appended separately, so
            // both endpoints survive and the size is exactly MAX_SAMPLES.
            val step = (points.size - 1) / (MAX_SAMPLES - 1).toFloat()
            return List(MAX_SAMPLES - 1) { i -> points[(i * step).toInt()] } + points.last()
        }

        private fun dropDuplicates(points: List<EnuPoint>): List<EnuPoint> {
            if (points.size <= 2) return points
            val result = ArrayList<EnuPoint>(points.size)
            result.add(points.first())
            // Compares against the last kept point, so slow drift adds up until it passes 0.2 m
            // horizontally. Altitude changes are ignored, and the endpoints are always kept.
            for (i in 1 until points.lastIndex) {
                val last = result.last()
                val current = points[i]
                val dx = current.east - last.east
                val dz = current.north - last.north
                if (dx * dx + dz * dz >= 0.04f) result.add(current)
            }
            result.add(points.last())
            return result
        }

        private fun lightlySmooth(points: List<EnuPoint>): List<EnuPoint> {
            if (points.size < 3) return points
            val result = ArrayList<EnuPoint>(points.size)
            result.add(points.first())
            // The weights sum to 1 and read from the unsmoothed list, so one point's change does
            // not carry over to the next. The endpoints stay fixed.
            for (i in 1 until points.lastIndex) {
                val p = points[i - 1]
                val c = points[i]
                val n = points[i + 1]
                result.add(
                    EnuPoint(
                        east = (p.east * 0.18f) + (c.east * 0.64f) + (n.east * 0.18f),
                        up = (p.up * 0.18f) + (c.up * 0.64f) + (n.up * 0.18f),
                        north = (p.north * 0.18f) + (c.north * 0.64f) + (n.north * 0.18f),
                        headingDegrees = c.headingDegrees,
                    ),
                )
            }
            result.add(points.last())
            return result
        }

        private fun catmullRom(points: List<EnuPoint>): List<EnuPoint> {
            if (points.size < 2) return points
            val out = ArrayList<EnuPoint>((points.size - 1) * CATMULL_STEPS + 1)
            for (i in 0 until points.lastIndex) {
                // At the ends, the endpoint itself stands in for the missing neighbour as a
                // control point.
                val p0 = points[if (i == 0) 0 else i - 1]
                val p1 = points[i]
                val p2 = points[i + 1]
                val p3 = points[(i + 2).coerceAtMost(points.lastIndex)]
                for (step in 0 until CATMULL_STEPS) {
                    // t runs from 0 to 0.875. t = 1 would repeat the next segment's start, so only
                    // the final point is appended afterwards.
                    out.add(catmullPoint(p0, p1, p2, p3, step / CATMULL_STEPS.toFloat()))
                }
            }
            out.add(points.last())
            return if (out.size > SMOOTH_MAX) downsampleEnu(out, SMOOTH_MAX) else out
        }

        private fun downsampleEnu(points: List<EnuPoint>, max: Int): List<EnuPoint> {
            if (points.size <= max) return points
            val step = (points.size - 1) / (max - 1).toFloat()
            return List(max - 1) { i -> points[(i * step).toInt()] } + points.last()
        }

        /** Catmull-Rom spline; altitude clamped to the range of the four control points. */
        private fun catmullPoint(
            p0: EnuPoint,
            p1: EnuPoint,
            p2: EnuPoint,
            p3: EnuPoint,
            t: Float,
        ): EnuPoint {
            val t2 = t * t
            val t3 = t2 * t
            // Clamping keeps spline overshoot from pushing altitude outside the range of its four
            // control points.
            val minUp = minOf(p0.up, p1.up, p2.up, p3.up)
            val maxUp = maxOf(p0.up, p1.up, p2.up, p3.up)
            return EnuPoint(
                east = catmullCr(t, t2, t3, p0.east, p1.east, p2.east, p3.east),
                up = catmullCr(t, t2, t3, p0.up, p1.up, p2.up, p3.up).coerceIn(minUp, maxUp),
                north = catmullCr(t, t2, t3, p0.north, p1.north, p2.north, p3.north),
                headingDegrees = lerpHeading(p1.headingDegrees, p2.headingDegrees, t),
            )
        }

        // Uniform Catmull-Rom basis: at t = 0 it yields p1 and at t = 1 it yields p2.
        private fun catmullCr(
            t: Float,
            t2: Float,
            t3: Float,
            p0: Float,
            p1: Float,
            p2: Float,
            p3: Float,
        ): Float =
            0.5f * (
                (2f * p1) +
                    (-p0 + p2) * t +
                    (2f * p0 - 5f * p1 + 4f * p2 - p3) * t2 +
                    (-p0 + 3f * p1 - 3f * p2 + p3) * t3
            )

        private fun lerpHeading(a: Float, b: Float, t: Float): Float {
            // Shortest signed turn from a to b, for headings in 0..360. For a = 350 and b = 10 it
            // is 20, and halfway gives 0.
            val diff = ((b - a + 540f) % 360f) - 180f
            val result = (a + diff * t) % 360f
            // Kotlin's % keeps the sign of the dividend, so adding 360 folds negative results into
            // 0..360.
            return (result + 360f) % 360f
        }

        private fun headingBetween(points: List<FlightPathPoint>, index: Int): Float {
            // The last point reuses the bearing from its predecessor.
            val from = if (index + 1 < points.size) points[index] else points[index - 1]
            val to = if (index + 1 < points.size) points[index + 1] else points[index]
            val dLat = to.latitude - from.latitude
            // Scaling by cos(latitude) makes the longitude difference comparable with the latitude
            // difference.
            val dLon = (to.longitude - from.longitude) *
                cos(Math.toRadians(from.latitude))
            // Coincident points have no direction and get heading 0.
            if (dLat == 0.0 && dLon == 0.0) return 0f
            // atan2(east, north) gives a compass bearing clockwise from north, e.g. a purely
            // eastward step gives 90°.
            val deg = Math.toDegrees(atan2(dLon, dLat))
            return (((deg % 360.0) + 360.0) % 360.0).toFloat()
        }
    }
}
