/*
 * Turns a list of timestamped flight path points into playback state for a 0..1 progress value: an
 * interpolated position, an elapsed-time label, the total duration and running statistics up to
 * the current position. Every public function first drops points whose coordinates fail
 * DjiHomeCoordinates.isValid. It then treats the first and last remaining timestamps as the
 * playback span. The filter does not sort, so the span and the segment search assume points arrive
 * in time order. sampleAt finds the segment containing the target time and blends its two end
 * points, and windowStatsUpTo reuses that sample's segmentIndex to take the prefix of valid points
 * it measures. The object keeps no state between calls.
 */
package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.domain.model.FlightPathTelemetry
import java.time.Instant
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

object FlightPathPlayback {

    /**
     * Returns null when no valid point remains. A single valid point is returned unchanged, with
     * only the progress clamped and no interpolation.
     */
    fun sampleAt(points: List<FlightPathPoint>, progress: Float): FlightPathPlaybackSample? {
        val ordered = points.filter { isValid(it) }
        if (ordered.isEmpty()) return null
        if (ordered.size == 1) {
            val point = ordered.first()
            return FlightPathPlaybackSample(
                point = point,
                progress = progress.coerceIn(0f, 1f),
                segmentIndex = 0,
                segmentT = 0.0,
                speedMetersPerSecond = point.telemetry?.speedMetersPerSecond,
            )
        }

        val clamped = progress.coerceIn(0f, 1f)
        val startMs = ordered.first().timestamp.toEpochMilli()
        val endMs = ordered.last().timestamp.toEpochMilli()
        // The floor of 1 ms keeps the target computation defined when all points share a timestamp
        // or the last timestamp is earlier than the first.
        val durationMs = (endMs - startMs).coerceAtLeast(1L)
        // Example: start 1000 ms, end 11000 ms and progress 0.25 give targetMs = 1000 + 10000 *
        // 0.25 = 3500.
        val targetMs = startMs + (durationMs * clamped).toLong()

        // The linear scan stops at the first segment whose end timestamp reaches targetMs. If no
        // segment does, it stops at the last index, and the coerceAtMost below then makes from and
        // to the same point.
        var segmentIndex = 0
        while (segmentIndex < ordered.lastIndex) {
            if (ordered[segmentIndex + 1].timestamp.toEpochMilli() >= targetMs) break
            segmentIndex += 1
        }

        val from = ordered[segmentIndex]
        val to = ordered[(segmentIndex + 1).coerceAtMost(ordered.lastIndex)]
        val fromMs = from.timestamp.toEpochMilli()
        val toMs = to.timestamp.toEpochMilli()
        // Equal timestamps give 0 instead of dividing by zero; this covers duplicates and the last
        // point paired with itself. Example: from 3000, to 4000 and target 3500 give 0.5.
        val segmentT = if (toMs == fromMs) {
            0.0
        } else {
            ((targetMs - fromMs).toDouble() / (toMs - fromMs).toDouble()).coerceIn(0.0, 1.0)
        }

        val interpolated = interpolate(from, to, segmentT)
        // Telemetry speed, recorded or interpolated, takes priority. Without it, speed is
        // estimated from the haversine distance over the segment's elapsed time.
        val speed = interpolated.telemetry?.speedMetersPerSecond
            ?: speedBetween(from, to)

        return FlightPathPlaybackSample(
            point = interpolated,
            progress = clamped,
            segmentIndex = segmentIndex,
            segmentT = segmentT,
            speedMetersPerSecond = speed,
        )
    }

    /**
     * With fewer than two valid points the label is "0:00". Otherwise elapsed milliseconds are
     * rounded to whole seconds, so 95,600 ms becomes 96 s and "1:36".
     */
    fun formatTimeLabel(points: List<FlightPathPoint>, progress: Float): String {
        val ordered = points.filter { isValid(it) }
        if (ordered.size < 2) return "0:00"
        val startMs = ordered.first().timestamp.toEpochMilli()
        val endMs = ordered.last().timestamp.toEpochMilli()
        val durationMs = (endMs - startMs).coerceAtLeast(1L)
        val elapsedMs = (durationMs * progress.coerceIn(0f, 1f)).toLong()
        return formatElapsedSeconds((elapsedMs / 1000.0).roundToInt())
    }

    /** Duration between the first and last valid samples (seconds). */
    fun totalDurationSeconds(points: List<FlightPathPoint>): Double {
        val ordered = points.filter { isValid(it) }
        if (ordered.size < 2) return 0.0
        val startMs = ordered.first().timestamp.toEpochMilli()
        val endMs = ordered.last().timestamp.toEpochMilli()
        return (endMs - startMs).coerceAtLeast(0L) / 1000.0
    }

    /**
     * Running maxima and distance for samples from the first valid sample through [sample].
     */
    fun windowStatsUpTo(
        points: List<FlightPathPoint>,
        sample: FlightPathPlaybackSample,
        homePoint: FlightPathPoint? = null,
    ): FlightPathPlaybackWindowStats {
        val ordered = points.filter { isValid(it) }
        // Clamping keeps segmentIndex inside this call's valid list, which is passed separately
        // from the sample. On an empty list the upper bound becomes 0.
        val segmentEnd = sample.segmentIndex.coerceIn(0, ordered.lastIndex.coerceAtLeast(0))
        val prefix = if (ordered.isEmpty()) {
            emptyList()
        } else {
            ordered.subList(0, segmentEnd + 1)
        }
        // The interpolated point is appended so the maxima include values at the exact playback
        // position, not only values at points already passed.
        val samplesForMaxima = prefix + sample.point

        var maxHeight: Double? = null
        var maxAmsl: Double? = null
        var maxSpeed: Double? = null
        var maxAscentRate: Double? = null
        var maxDistanceFromHome: Double? = null

        for (point in samplesForMaxima) {
            maxHeight = maxOfNullable(maxHeight, point.heightMeters)
            val telemetry = point.telemetry
            maxAmsl = maxOfNullable(maxAmsl, telemetry?.amslMeters)
            maxSpeed = maxOfNullable(maxSpeed, telemetry?.speedMetersPerSecond)
            // Absolute vertical speed is used, so fast descents also count toward the maximum
            // ascent rate.
            maxAscentRate = maxOfNullable(
                maxAscentRate,
                telemetry?.verticalSpeedMetersPerSecond?.let { abs(it) },
            )
            maxDistanceFromHome = maxOfNullable(maxDistanceFromHome, homeDistanceMeters(point, homePoint))
        }

        // With no valid points, start falls back to the sample's own timestamp, which makes the
        // elapsed time zero.
        val startMs = ordered.firstOrNull()?.timestamp?.toEpochMilli() ?: sample.point.timestamp.toEpochMilli()
        val endMs = sample.point.timestamp.toEpochMilli()

        return FlightPathPlaybackWindowStats(
            ((endMs - startMs).coerceAtLeast(0L)) / 1000.0,
            distanceUpTo(prefix, sample.point),
            maxHeight,
            maxAmsl,
            maxSpeed,
            maxAscentRate,
            maxDistanceFromHome,
        )
    }

    /**
     * A positive, finite distanceTraveledMeters from telemetry is used as is. A zero, negative or
     * missing value falls back to summing haversine legs across the prefix plus the leg to
     * current.
     */
    private fun distanceUpTo(prefix: List<FlightPathPoint>, current: FlightPathPoint): Double? {
        current.telemetry?.distanceTraveledMeters
            ?.takeIf { it.isFinite() && it > 0.0 }
            ?.let { return it }
        if (prefix.isEmpty()) return 0.0
        var total = 0.0
        var previous: FlightPathPoint = prefix.first()
        for (index in 1 until prefix.size) {
            val next = prefix[index]
            total += horizontalDistanceMeters(previous, next)
            previous = next
        }
        // This is a reference check, not an equality check. It skips the final leg when current is
        // the same object as the last prefix point, so that leg is not counted twice.
        if (previous !== current) {
            total += horizontalDistanceMeters(previous, current)
        }
        return total
    }

    /**
     * Returns null when there is no home point or when either coordinate pair fails validation, so
     * the maximum distance from home ignores such points.
     */
    private fun homeDistanceMeters(point: FlightPathPoint, homePoint: FlightPathPoint?): Double? {
        if (homePoint == null) return null
        if (
            !DjiHomeCoordinates.isValid(point.latitude, point.longitude) ||
            !DjiHomeCoordinates.isValid(homePoint.latitude, homePoint.longitude)
        ) {
            return null
        }
        return DjiHomeCoordinates.haversineMeters(
            point.latitude,
            point.longitude,
            homePoint.latitude,
            homePoint.longitude,
        ).takeIf { it.isFinite() && it >= 0.0 }
    }

    /**
     * Null and non-finite candidates such as NaN or infinity are ignored, so one bad reading
     * cannot corrupt the running maximum. The result stays null until a finite value appears.
     */
    private fun maxOfNullable(current: Double?, candidate: Double?): Double? {
        if (candidate == null || !candidate.isFinite()) return current
        if (current == null) return candidate
        return max(current, candidate)
    }

    /**
     * Missing terrain elevation counts as 0 m. Map altitude is blended on its own and height is
     * derived from it, which keeps height consistent with the blended terrain.
     */
    private fun interpolate(from: FlightPathPoint, to: FlightPathPoint, t: Double): FlightPathPoint {
        val ratio = t.coerceIn(0.0, 1.0)
        val fromMs = from.timestamp.toEpochMilli()
        val toMs = to.timestamp.toEpochMilli()
        val interpolatedMs = fromMs + ((toMs - fromMs) * ratio).toLong()
        val terrain = lerp(from.terrainElevationMeters ?: 0.0, to.terrainElevationMeters ?: 0.0, ratio)
        val mapAltitude = lerp(from.mapAltitudeMeters(), to.mapAltitudeMeters(), ratio)

        return FlightPathPoint(
            timestamp = Instant.ofEpochMilli(interpolatedMs),
            longitude = lerp(from.longitude, to.longitude, ratio),
            latitude = lerp(from.latitude, to.latitude, ratio),
            // Height is stored relative to the interpolated terrain.
            heightMeters = mapAltitude - terrain,
            terrainElevationMeters = terrain,
            headingDegrees = interpolateHeadingDegrees(from.headingDegrees, to.headingDegrees, ratio),
            telemetry = interpolateTelemetry(from.telemetry, to.telemetry, ratio),
        )
    }

    private fun interpolateTelemetry(
        from: FlightPathTelemetry?,
        to: FlightPathTelemetry?,
        t: Double,
    ): FlightPathTelemetry? {
        // When only one side has telemetry, that side is returned whole without blending.
        if (from == null) return to
        if (to == null) return from
        // Continuous values blend linearly, GPS count, level and usage take the nearer endpoint,
        // and percentages are blended and then rounded to Int.
        return FlightPathTelemetry(
            speedMetersPerSecond = interpolateNullable(from.speedMetersPerSecond, to.speedMetersPerSecond, t),
            verticalSpeedMetersPerSecond = interpolateNullable(from.verticalSpeedMetersPerSecond, to.verticalSpeedMetersPerSecond, t),
            amslMeters = interpolateNullable(from.amslMeters, to.amslMeters, t),
            distanceTraveledMeters = interpolateNullable(from.distanceTraveledMeters, to.distanceTraveledMeters, t),
            gpsSatelliteCount = nearest(from.gpsSatelliteCount, to.gpsSatelliteCount, t),
            gpsLevel = nearest(from.gpsLevel, to.gpsLevel, t),
            gpsUsed = nearest(from.gpsUsed, to.gpsUsed, t),
            hdop = interpolateNullable(from.hdop, to.hdop, t),
            batteryPercent = lerpInt(from.batteryPercent, to.batteryPercent, t),
            signalStrengthPercent = lerpInt(from.signalStrengthPercent, to.signalStrengthPercent, t),
        )
    }

    /**
     * When one endpoint is missing, the other endpoint's value is returned unchanged.
     */
    private fun interpolateNullable(from: Double?, to: Double?, t: Double): Double? {
        if (from == null) return to
        if (to == null) return from
        return from + ((to - from) * t)
    }

    private fun lerpInt(from: Int?, to: Int?, t: Double): Int? =
        interpolateNullable(from?.toDouble(), to?.toDouble(), t)?.roundToInt()

    /** Interpolates along the shortest arc, result normalised to 0..360. */
    private fun interpolateHeadingDegrees(fromDeg: Double?, toDeg: Double?, t: Double): Double? {
        if (fromDeg == null || toDeg == null) return null
        // Kotlin's % keeps the sign of the dividend, so adding 540 before the modulo brings the
        // difference into -180..180 and follows the shorter turn. Example: from 350 to 10 gives
        // (-340 + 540) % 360 - 180 = 20, and at t 0.5 the heading is 360, which normalises to 0.
        val delta = ((toDeg - fromDeg) % 360.0 + 540.0) % 360.0 - 180.0
        return ((fromDeg + delta * t) % 360.0 + 360.0) % 360.0
    }

    /**
     * Below 0.5 the from value is preferred; at 0.5 or above the to value is. Either way, the
     * other value is used when the preferred one is null.
     */
    private fun <T> nearest(from: T?, to: T?, t: Double): T? =
        if (t < 0.5) from ?: to else to ?: from

    private fun lerp(from: Double, to: Double, t: Double): Double = from + ((to - from) * t)

    /**
     * Returns null for zero or negative time spans, including a point paired with itself.
     */
    private fun speedBetween(from: FlightPathPoint, to: FlightPathPoint): Double? {
        val deltaSeconds = (to.timestamp.toEpochMilli() - from.timestamp.toEpochMilli()) / 1000.0
        if (deltaSeconds <= 0.0) return null
        val deltaMeters = horizontalDistanceMeters(from, to)
        if (!deltaMeters.isFinite() || deltaMeters < 0.0) return null
        return deltaMeters / deltaSeconds
    }

    private fun horizontalDistanceMeters(from: FlightPathPoint, to: FlightPathPoint): Double =
        haversineMeters(from.latitude, from.longitude, to.latitude, to.longitude)

    /**
     * Great-circle distance on a sphere with a radius of 6,371,000 m. Altitude is not considered.
     */
    private fun haversineMeters(
        fromLat: Double,
        fromLng: Double,
        toLat: Double,
        toLng: Double,
    ): Double {
        val dLat = Math.toRadians(toLat - fromLat)
        val dLng = Math.toRadians(toLng - fromLng)
        val sinLat = kotlin.math.sin(dLat / 2)
        val sinLng = kotlin.math.sin(dLng / 2)
        val a = sinLat * sinLat +
            kotlin.math.cos(Math.toRadians(fromLat)) * kotlin.math.cos(Math.toRadians(toLat)) *
            sinLng * sinLng
        val c = 2 * kotlin.math.atan2(kotlin.math.sqrt(a), kotlin.math.sqrt(1 - a))
        return 6_371_000.0 * c
    }

    /**
     * Negative input is clamped to zero. Minutes are not wrapped into hours, so 3725 s reads
     * "62:05".
     */
    private fun formatElapsedSeconds(totalSeconds: Int): String {
        val safeSeconds = totalSeconds.coerceAtLeast(0)
        val minutes = safeSeconds / 60
        val seconds = safeSeconds % 60
        return "%d:%02d".format(minutes, seconds)
    }

    /**
     * Only coordinates are checked; timestamps and heights are not validated here.
     */
    private fun isValid(point: FlightPathPoint): Boolean =
        DjiHomeCoordinates.isValid(point.latitude, point.longitude)
}
