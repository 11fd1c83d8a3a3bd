/*
 * Assembles one FlightLogDetailSnapshot from a frames JSON string and a start time. Overall
 * metrics and device info come from FramesJsonFlightAnalytics, and the path points and home point
 * come from the two injected extractors. Current readings come from the last frame that has an
 * "osd" object, which lastFrameWithOsd finds by parsing the JSON again and scanning backward.
 * Vertical speed and distance traveled take the last path point's telemetry first and fall back to
 * that OSD frame. Non-finite maxima become null rather than being passed through.
 */
package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.OsdFrameTelemetry
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot

import java.time.Instant

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast

/**
 * Builds the flight detail summary + placemark telemetry from exported frames JSON.
 */
class BuildFlightLogDetailSnapshotFromFramesJson(
    private val extractFlightPathPoints: ExtractFlightPathPointsFromFramesJson =
        ExtractFlightPathPointsFromFramesJson(),
    private val extractHomeLocation: ExtractHomeLocationFromFramesJson =
        ExtractHomeLocationFromFramesJson()
) {
    /**
     * Each helper receives the raw string and parses it on its own, so the same JSON is read
     * several times per call.
     */
    fun build(framesJson: String, startTime: Instant): FlightLogDetailSnapshot {
        val metrics = FramesJsonFlightAnalytics.parseMetrics(framesJson)
        val device = FramesJsonFlightAnalytics.parseDeviceInfo(framesJson)
        val pathPoints = extractFlightPathPoints.extract(framesJson, startTime)
        val homeLocation = extractHomeLocation.extract(framesJson, startTime)

        val lastOsdFrame = lastFrameWithOsd(framesJson)
        val lastOsdTelemetry = lastOsdFrame?.let(OsdFrameTelemetry::read)
        val lastPathPoint = pathPoints.lastOrNull()
        val lastPathTelemetry = lastPathPoint?.telemetry
        // optDouble defaults to NaN, and the magnitude check is false for NaN and both infinities,
        // so a missing or non-finite height yields null.
        val lastOsdHeight = lastOsdFrame
            ?.optJSONObject("osd")
            ?.optDouble("height", Double.NaN)
            ?.takeIf { abs(it) <= Double.MAX_VALUE }

        // gpsLabel falls back to "GPS" when no OSD frame exists. Without path points, landedAt is
        // startTime plus the fly time in whole milliseconds, so 125.4 s gives 125400 ms. A
        // negative fly time is clamped to zero, which keeps that fallback from falling before
        // startTime.
        return FlightLogDetailSnapshot(
            pathPoints = pathPoints,
            homePoint = homeLocation,
            durationSeconds = metrics.maxFlyTimeSeconds.coerceAtLeast(0.0),
            distanceMeters = metrics.totalDistanceMeters,
            maxAltitudeAboveTakeoffMeters =
                metrics.maxAltitudeAboveTakeoffMeters.takeIf { it.isFinite() },
            maxAltitudeAmslMeters = metrics.maxAltitudeAmslMeters?.takeIf { it.isFinite() },
            currentAltitudeMeters = lastOsdHeight,
            currentAmslMeters = lastOsdTelemetry?.amslMeters,
            currentHorizontalSpeedMetersPerSecond = lastOsdTelemetry?.speedMetersPerSecond,
            currentVerticalSpeedMetersPerSecond = lastPathTelemetry?.verticalSpeedMetersPerSecond
                ?: lastOsdTelemetry?.verticalSpeedMetersPerSecond,
            currentDistanceTraveledMeters = lastPathTelemetry?.distanceTraveledMeters
                ?: lastOsdTelemetry?.distanceTraveledMeters,
            maxSpeedMetersPerSecond = metrics.maxSpeedMetersPerSecond.takeIf { it.isFinite() && it >= 0.0 },
            maxVerticalSpeedMetersPerSecond = metrics.maxVerticalSpeedMetersPerSecond
                ?.takeIf { it.isFinite() && it >= 0.0 },
            homeDistanceMeters = metrics.maxHomeDistanceMeters,
            gpsLabel = lastOsdTelemetry?.gpsLabel() ?: "GPS",
            signalStrengthPercent = lastOsdTelemetry?.signalStrengthPercent,
            batteryPercent = lastOsdTelemetry?.batteryPercent,
            takeoffBatteryPercent = device.batteryTakeoffPercent,
            landingBatteryPercent = device.batteryLandingPercent,
            startedAt = startTime,
            landedAt = lastPathPoint?.timestamp
                ?: startTime.plusMillis(
                    (metrics.maxFlyTimeSeconds.coerceAtLeast(0.0) * 1000.0).roundToLong()
                )
        )
    }

    /**
     * Returns null when the string is not a JSON array or when no frame has an "osd" object, and
     * non-object entries are skipped. For frames [osd, osd, no-osd] it returns the frame at index
     * 1.
     */
    private fun lastFrameWithOsd(framesJson: String): JSONObject? {
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return null
        for (idx in frames.length() - 1 downTo 0) {
            val frame = frames.optJSONObject(idx) ?: continue
            if (frame.optJSONObject("osd") != null) return frame
        }
        return null
    }
}
