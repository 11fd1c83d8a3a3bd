/*
 * Turns a flight-log detail snapshot into display strings for the detail screen. It can then
 * overwrite the live readouts with values at a playback position. toUi builds the full state.
 * applyPlayback takes that state and replaces only the current-position fields, leaving summary
 * and maximum values as they were. Each nullable formatter returns the dash placeholder for null,
 * non-finite or out-of-range input.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail

import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import com.elvitec.curo.flightlog.domain.mission.FlightPathPlayback
import com.elvitec.curo.flightlog.domain.mission.FlightPathPlaybackSample
import com.elvitec.curo.flightlog.domain.model.FlightLogDetailSnapshot
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToInt

internal object FlightLogDetailUiMapper {
    /**
     * Shared placeholder for any value that cannot be shown.
     */
    private const val unavailableValue = "—"

    /**
     * Current heading and home distance come from the last path point. Start and landing times
     * fall back to the first and last point timestamps when the snapshot lacks them.
     * displayPathPoints passes through unchanged, and the result is always marked loaded with no
     * error.
     */
    fun toUi(
        logId: String,
        title: String,
        snapshot: FlightLogDetailSnapshot,
        displayPathPoints: List<FlightPathPoint> = emptyList(),
    ): FlightLogDetailUi = FlightLogDetailUi(
        logId = logId,
        title = title,
        pathPoints = snapshot.pathPoints,
        displayPathPoints = displayPathPoints,
        homePoint = snapshot.homePoint,
        durationText = snapshot.durationSeconds.formatDuration(),
        distanceText = snapshot.currentDistanceTraveledMeters.formatMeters(),
        relativeAltitudeText = snapshot.currentAltitudeMeters.formatMeters(),
        amslText = snapshot.currentAmslMeters.formatMeters(),
        horizontalSpeedText = snapshot.currentHorizontalSpeedMetersPerSecond.formatHorizontalSpeed(),
        verticalSpeedText = snapshot.currentVerticalSpeedMetersPerSecond.formatVerticalSpeed(),
        headingText = snapshot.pathPoints.lastOrNull()?.headingDegrees.formatHeadingDegrees(),
        homeDistanceText = snapshot.pathPoints.lastOrNull()?.homeDistanceMeters(snapshot.homePoint).formatMeters(),
        summaryDistanceText = snapshot.distanceMeters.formatMeters(),
        maxRelativeAltitudeText = snapshot.maxAltitudeAboveTakeoffMeters.formatMeters(),
        maxAmslText = snapshot.maxAltitudeAmslMeters.formatMeters(),
        maxHorizontalSpeedText = snapshot.maxSpeedMetersPerSecond.formatHorizontalSpeed(),
        maxVerticalSpeedText = snapshot.maxVerticalSpeedMetersPerSecond.formatHorizontalSpeed(),
        maxHomeDistanceText = snapshot.homeDistanceMeters.formatMeters(),
        takeoffBatteryText = snapshot.takeoffBatteryPercent.formatPercent(),
        landingBatteryText = snapshot.landingBatteryPercent.formatPercent(),
        startedAtText =
            (
                snapshot.startedAt
                    ?: snapshot.pathPoints.firstOrNull()?.timestamp
            ).formatFlightInstant(),
        landedAtText =
            (
                snapshot.landedAt
                    ?: snapshot.pathPoints.lastOrNull()?.timestamp
            ).formatFlightInstant(),
        gpsText = snapshot.gpsLabel,
        signalStrengthText = snapshot.signalStrengthPercent.formatPercent(),
        batteryPercent = snapshot.batteryPercent,
        isLoading = false,
        errorMessage = null,
    )

    /**
     * pathPoints and homePoint default to those already held in ui, so callers pass them only to
     * override.
     */
    fun applyPlayback(
        ui: FlightLogDetailUi,
        playbackSample: FlightPathPlaybackSample?,
        pathPoints: List<FlightPathPoint> = ui.pathPoints,
        homePoint: FlightPathPoint? = ui.homePoint,
    ): FlightLogDetailUi {
        // Without a sample there is nothing to show, so the state is returned unchanged.
        if (playbackSample == null) return ui
        val telemetry = playbackSample.point.telemetry
        val playbackWindowStats = FlightPathPlayback.windowStatsUpTo(
            points = pathPoints,
            sample = playbackSample,
            homePoint = homePoint,
        )

        // Distance prefers the window stats over telemetry. Horizontal speed prefers telemetry and
        // falls back to the sample's own speed. Where telemetry is null, AMSL and vertical speed
        // show the dash and batteryPercent becomes null.
        return ui.copy(
            relativeAltitudeText = playbackSample.point.heightMeters.formatMeters(),
            amslText = telemetry?.amslMeters.formatMeters(),
            distanceText =
                (playbackWindowStats.distanceTraveledMeters ?: telemetry?.distanceTraveledMeters).formatMeters(),
            horizontalSpeedText =
                (telemetry?.speedMetersPerSecond ?: playbackSample.speedMetersPerSecond).formatHorizontalSpeed(),
            verticalSpeedText =
                telemetry?.verticalSpeedMetersPerSecond.formatVerticalSpeed(),
            headingText =
                playbackSample.point.headingDegrees.formatHeadingDegrees(),
            homeDistanceText =
                playbackSample.point.homeDistanceMeters(homePoint).formatMeters(),
            batteryPercent = telemetry?.batteryPercent,
        )
    }

    /**
     * Returns null when there is no home point or when either coordinate pair fails
     * DjiHomeCoordinates.isValid. In that case the formatter shows the dash rather than a
     * distance.
     */
    private fun FlightPathPoint.homeDistanceMeters(homePoint: FlightPathPoint?): Double? {
        val home = homePoint ?: return null
        if (!DjiHomeCoordinates.isValid(latitude, longitude)) {
            return null
        }
        if (!DjiHomeCoordinates.isValid(home.latitude, home.longitude)) {
            return null
        }

        // Only finite, non-negative distances are reported
        return DjiHomeCoordinates.haversineMeters(
            lat1 = latitude,
            lon1 = longitude,
            lat2 = home.latitude,
            lon2 = home.longitude,
        ).takeIf { it.isFinite() && it >= 0.0 }
    }

    /**
     * Rounds to whole seconds and clamps at zero, so 125.4 becomes 125 and shows "2m 5s". Minutes
     * are never wrapped into hours, so 3700 seconds shows "61m 40s".
     */
    private fun Double.formatDuration(): String {
        val totalSeconds = roundToInt().coerceAtLeast(0)
        val minutes = totalSeconds / 60
        val remainingSeconds = totalSeconds % 60
        return "${minutes}m ${remainingSeconds}s"
    }

    /**
     * Rounds to whole metres and keeps the sign: 12.6 shows "13m" and -3.2 shows "-3m".
     */
    private fun Double?.formatMeters(): String =
        if (this == null || !isFinite()) unavailableValue else "${this.roundToInt()}m"

    /**
     * Negative and non-finite values show the dash. Otherwise one decimal is kept, so 4.26 shows
     * "4.3m/s".
     */
    private fun Double?.formatHorizontalSpeed(): String {
        val speed = this?.takeIf { it.isFinite() && it >= 0.0 } ?: return unavailableValue
        return "%.1fm/s".format(speed)
    }

    private fun Double?.formatVerticalSpeed(): String {
        val speed = this?.takeIf(Double::isFinite) ?: return unavailableValue
        // Magnitudes under 0.05 snap to zero, so drift such as -0.03 shows "0.0m/s" instead of
        // "-0.0m/s". Larger values keep their sign.
        val displaySpeed = if (abs(speed) < 0.05) 0.0 else speed
        return "%.1fm/s".format(displaySpeed)
    }

    /**
     * Only 0 through 100 inclusive is shown, so 101 or -1 give the dash.
     */
    private fun Int?.formatPercent(): String =
        if (this == null || this !in 0..100) unavailableValue else "$this%"

    private fun Double?.formatHeadingDegrees(): String {
        val heading = this?.takeIf(Double::isFinite) ?: return unavailableValue
        // Kotlin's % keeps the dividend's sign, so adding 360 and taking % again maps any finite
        // value into [0, 360). For example, -90 gives 270 and 725 gives 5. The later % 360 on the
        // rounded value turns 359.6 into "0°" instead of "360°".
        val normalizedHeading = ((heading % 360.0) + 360.0) % 360.0
        return "${normalizedHeading.roundToInt() % 360}°"
    }

    /**
     * Uses the device's default time zone and locale, so the same instant can read differently on
     * different devices. A new formatter is built on every call.
     */
    private fun Instant?.formatFlightInstant(): String {
        val instant = this ?: return unavailableValue
        val zoned = instant.atZone(ZoneId.systemDefault())
        val formatter = DateTimeFormatter.ofPattern(
            "d MMM yyyy, HH:mm",
            Locale.getDefault(),
        )
        return formatter.format(zoned)
    }
}
