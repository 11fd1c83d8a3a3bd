/*
 * Carries optional per-sample flight readings: withFallbacks fills gaps from the previous sample,
 * and gpsLabel turns the GPS fields into a display string.
 */
package com.elvitec.curo.flightlog.domain.model

data class FlightPathTelemetry(
    val speedMetersPerSecond: Double? = null,
    val verticalSpeedMetersPerSecond: Double? = null,
    val amslMeters: Double? = null,
    val distanceTraveledMeters: Double? = null,
    val gpsSatelliteCount: Int? = null,
    val gpsLevel: Int? = null,
    val gpsUsed: Boolean? = null,
    val hdop: Double? = null,
    val batteryPercent: Int? = null,
    val signalStrengthPercent: Int? = null,
) {
    /**
     * Keeps each non-null field of this instance and takes previous's value otherwise, so applied
     * sample after sample it carries the last known reading forward.
     */
    fun withFallbacks(previous: FlightPathTelemetry): FlightPathTelemetry =
        FlightPathTelemetry(
            speedMetersPerSecond = speedMetersPerSecond ?: previous.speedMetersPerSecond,
            verticalSpeedMetersPerSecond = verticalSpeedMetersPerSecond ?: previous.verticalSpeedMetersPerSecond,
            amslMeters = amslMeters ?: previous.amslMeters,
            distanceTraveledMeters = distanceTraveledMeters ?: previous.distanceTraveledMeters,
            gpsSatelliteCount = gpsSatelliteCount ?: previous.gpsSatelliteCount,
            gpsLevel = gpsLevel ?: previous.gpsLevel,
            gpsUsed = gpsUsed ?: previous.gpsUsed,
            hdop = hdop ?: previous.hdop,
            batteryPercent = batteryPercent ?: previous.batteryPercent,
            signalStrengthPercent = signalStrengthPercent ?: previous.signalStrengthPercent,
        )

    fun gpsLabel(): String {
        // Only an explicit false yields this, so a null gpsUsed still builds a GPS label.
        if (gpsUsed == false) return "No GPS"
        // Negative counts or levels and a non-finite or non-positive HDOP are skipped; e.g. 9 sats
        // and HDOP 0.84 give "GPS · 9 sats · HDOP 0.8", with the decimal separator set by the
        // default locale.
        return buildString {
            append("GPS")
            gpsSatelliteCount?.takeIf { it >= 0 }?.let { sats ->
                append(" · $sats sats")
            }
            gpsLevel?.takeIf { it >= 0 }?.let { level ->
                append(" · lvl $level")
            }
            hdop?.takeIf { it.isFinite() && it > 0.0 }?.let { value ->
                append(" · HDOP ${"%.1f".format(value)}")
            }
        }
    }
}
