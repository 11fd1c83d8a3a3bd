/*
 * Turns a JSON array of OSD frames into flight path points, each stamped with startTime plus that
 * frame's flyTime. Frames without a valid position, finite height and non-negative time, or that
 * jump implausibly from the last accepted point, are skipped. Telemetry and cumulative distance
 * carry over from frame to frame. The list then passes through VerticalSpeedConvention and is
 * evenly downsampled when it holds more than maxPoints entries.
 */
package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.domain.model.FlightPathTelemetry

import java.time.Instant

import kotlin.math.roundToLong

import org.json.JSONArray
import org.json.JSONObject

/**
 * [framesJson] is a JSON array of OSD frames, each frame holding an object
 * with `latitude`, `longitude`, and `height` keys.
 */
class ExtractFlightPathPointsFromFramesJson {

    fun extract(
        framesJson: String,
        startTime: Instant,
        maxPoints: Int = DEFAULT_MAX_POINTS
    ): List<FlightPathPoint> {
        if (framesJson.isBlank()) return emptyList()

        // Malformed JSON yields an empty list rather than an exception.
        val array = runCatching { JSONArray(framesJson) }.getOrNull() ?: return emptyList()
        val rawCount = array.length()
        if (rawCount <= 0) return emptyList()

        // Sizes the buffer to the smaller of the frame count and the cap.
        val capacity = rawCount.coerceAtMost(maxPoints)
        val raw = ArrayList<FlightPathPoint>(capacity)
        // NaN marks that no point has been accepted yet, so the first point gets a zero step and
        // skips the jump check.
        var lastLat = Double.NaN
        var lastLon = Double.NaN
        var lastTelemetry = FlightPathTelemetry()
        var distanceTraveledMeters = 0.0

        for (i in 0 until rawCount) {
            val frame = array.optJSONObject(i) ?: continue
            val osd = frame.optJSONObject("osd") ?: continue

            val lat = DjiCoordinateConversions.latitudeDegrees(
                osd.optDouble("latitude", Double.NaN)
            )
            val lon = DjiCoordinateConversions.longitudeDegrees(
                osd.optDouble("longitude", Double.NaN)
            )
            val alt = osd.optDouble("height", Double.NaN)
            val elapsedSeconds = osd.optDouble("flyTime", Double.NaN)
            val heading = extractHeadingDegrees(osd)

            // Telemetry is read before the validity checks, so frames that are later skipped still
            // supply fallback values for the following points.
            lastTelemetry = OsdFrameTelemetry.read(frame).withFallbacks(lastTelemetry)

            if (!DjiHomeCoordinates.isValid(lat, lon) || !alt.isFinite() || !elapsedSeconds.isFinite()) {
                continue
            }
            if (elapsedSeconds < 0) continue

            // Reject implausible frame-to-frame jumps.
            if (lastLat.isFinite() && lastLon.isFinite() &&
                !DjiHomeCoordinates.isPlausibleOsdStep(lastLat, lastLon, lat, lon)
            ) {
                continue
            }

            val stepMeters = if (lastLat.isFinite() && lastLon.isFinite()) {
                DjiHomeCoordinates.haversineMeters(lastLat, lastLon, lat, lon)
            } else {
                0.0
            }
            val sdkDistance = lastTelemetry.distanceTraveledMeters
            // The SDK distance wins only when it leads the running total by more than one metre.
            // For example, with a total of 100 m and a 5 m step, an SDK value of 110 gives 110,
            // while 100.5 gives 105.
            distanceTraveledMeters = if (sdkDistance != null && sdkDistance > distanceTraveledMeters + 1.0) {
                sdkDistance
            } else {
                distanceTraveledMeters + stepMeters
            }
            lastTelemetry = lastTelemetry.copy(distanceTraveledMeters = distanceTraveledMeters)

            raw.add(
                FlightPathPoint(
                    timestamp = startTime.plusMillis((elapsedSeconds * 1000.0).roundToLong()),
                    longitude = lon,
                    latitude = lat,
                    heightMeters = alt,
                    headingDegrees = heading,
                    telemetry = lastTelemetry
                )
            )
            lastLat = lat
            lastLon = lon
        }

        val ordered = VerticalSpeedConvention.withPilotUpPositive(raw)
        if (ordered.size <= maxPoints) return ordered

        // Downsample evenly, starting from the first point.
        val step = (ordered.size - 1).toDouble() / (maxPoints - 1).toDouble()
        // Spreads the indices evenly from the first point to the last. For example, 5 points with
        // maxPoints 3 give a step of 2.0 and keep indices 0, 2 and 4.
        return List(maxPoints) { i ->
            val idx = (i * step).toInt().coerceIn(0, ordered.lastIndex)
            ordered[idx]
        }
    }

    private fun extractHeadingDegrees(osd: JSONObject): Double? {
        // Candidate keys, tried in order; the first finite value wins.
        val candidateKeys = listOf("", "", "heading", "compass", "compassHeading", "direction")
        val raw = candidateKeys.firstNotNullOfOrNull { key ->
            osd.optDouble(key, Double.NaN).takeIf { it.isFinite() }
        } ?: return null

        // Normalize into [0, 360).
        val normalized = ((raw % 360.0) + 360.0) % 360.0
        return normalized
    }

    companion object {
        const val DEFAULT_MAX_POINTS = 20_000
    }
}
