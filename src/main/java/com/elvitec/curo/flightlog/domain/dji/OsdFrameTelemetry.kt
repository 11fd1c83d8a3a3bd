/*
 * Reads one frame's telemetry into a FlightPathTelemetry. Most values come from the nested osd
 * object, while battery comes from the frame and signal falls back to a frame-level key. Each
 * reader returns null when its key is missing or the number fails its range check, so a frame
 * without osd still yields battery and signal.
 */
package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathTelemetry
import kotlin.math.sqrt
import org.json.JSONObject

object OsdFrameTelemetry {
    fun read(frame: JSONObject): FlightPathTelemetry {
        val osd = frame.optJSONObject("osd")
        return FlightPathTelemetry(
            osd?.horizontalSpeedMetersPerSecond(),
            osd?.verticalSpeedMetersPerSecond(),
            osd?.amslMeters(),
            osd?.distanceTraveledMeters(),
            osd?.gpsSatelliteCount(),
            osd?.gpsLevel(),
            osd?.gpsUsed(),
            osd?.hdop(),
            frame.batteryPercent(),
            frame.signalStrengthPercent(),
        )
    }

    private fun JSONObject.horizontalSpeedMetersPerSecond(): Double? {
        val xSpeed = optDouble("xSpeed", Double.NaN)
        val ySpeed = optDouble("ySpeed", Double.NaN)
        if (!xSpeed.isFinite() || !ySpeed.isFinite()) return null
        // Combines the two planar components; for example, xSpeed 3 and ySpeed 4 give 5.0 m/s.
        return sqrt(xSpeed * xSpeed + ySpeed * ySpeed).takeIf { it.isFinite() && it >= 0.0 }
    }

    private fun JSONObject.verticalSpeedMetersPerSecond(): Double? {
        // Keys are tried in this order and the first finite one wins, so a zSpeed of 0 hides any
        // vSpeed.
        listOf("zSpeed", "vSpeed", "verticalSpeed").forEach { key ->
            val value = optDouble(key, Double.NaN)
            if (value.isFinite()) return value
        }
        return null
    }

    private fun JSONObject.amslMeters(): Double? {
        val altitude = optDouble("altitude", Double.NaN)
        return altitude.takeIf { it.isFinite() }
    }

    private fun JSONObject.distanceTraveledMeters(): Double? {
        val mileage = optDouble("mileage", Double.NaN)
        // mileage is treated as feet, so 1000 gives 304.8 m; negative values yield null.
        return mileage.takeIf { it.isFinite() && it >= 0.0 }?.times(FEET_TO_METERS)
    }

    /**
     * has() guards the key so that a missing count is null rather than optInt's default of 0.
     */
    private fun JSONObject.gpsSatelliteCount(): Int? =
        if (has("gpsNum")) optInt("gpsNum").takeIf { it >= 0 } else null

    private fun JSONObject.gpsLevel(): Int? =
        if (has("gpsLevel")) optInt("gpsLevel").takeIf { it >= 0 } else null

    private fun JSONObject.gpsUsed(): Boolean? =
        when {
            // The first key present decides, even when the other key is also set.
            has("isGpdUsed") -> optBoolean("isGpdUsed")
            has("isGpsUsed") -> optBoolean("isGpsUsed")
            else -> null
        }

    private fun JSONObject.hdop(): Double? {
        val hdop = optDouble("hdop", Double.NaN)
        return hdop.takeIf { it.isFinite() && it > 0.0 }
    }

    private fun JSONObject.batteryPercent(): Int? {
        val battery = optJSONObject("battery") ?: return null
        // The default of -1 lies outside 0..100, so a missing level becomes null, as does a level
        // of 150.
        return battery.optInt("chargeLevel", -1).takeIf { it in 0..100 }
    }

    private fun JSONObject.signalStrengthPercent(): Int? {
        val osd = optJSONObject("osd")
        val candidates = buildList {
            add(osd?.optInt("signalQuality", -1) ?: -1)
            add(osd?.optInt("downlinkQuality", -1) ?: -1)
            add(osd?.optInt("uplinkQuality", -1) ?: -1)
            add(optInt("signalQuality", -1))
        }
        // The first in-range candidate wins; for example, osd signalQuality -1 and downlinkQuality
        // 80 give 80, and missing keys default to -1 and are skipped.
        return candidates.firstOrNull { it in 0..100 }
    }

    private const val FEET_TO_METERS = 0.3048
}
