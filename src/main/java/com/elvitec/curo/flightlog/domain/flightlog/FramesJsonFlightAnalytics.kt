/*
 * Turns a JSON array of flight-log frames into summary metrics, device identity, start location
 * and start time, tolerating missing or malformed fields in each frame. parseMetrics makes two
 * passes: the first reads fly-time bounds from every frame, and the second, like parseDeviceInfo,
 * skips frame 0 whenever more than one frame exists. That second pass gathers maxima and distances
 * in local variables and picks the final values after the loop. Coordinate checks and distances
 * come from DjiHomeCoordinates, while per-frame start location and takeoff time are left to
 * FramesJsonStartLocationReader and FramesJsonFlightClock. The object keeps no mutable state, so
 * each call parses its input string afresh.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import com.elvitec.curo.flightlog.domain.dji.DjiCoordinateConversions
import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Analytics extracted from the frames JSON array.
 */
object FramesJsonFlightAnalytics {

    /**
     * Both recorded-distance fields are read as feet and multiplied by this value, so 1000 ft
     * becomes 304.8 m.
     */
    private const val FEET_TO_METERS = 0.3048

    /**
     * Throws IllegalStateException when the text is not a JSON array or when no processed frame
     * has a valid GPS fix. Otherwise each metric that cannot be read falls back to zero or null
     * instead of failing.
     */
    fun parseMetrics(framesJson: String): FramesFlightMetrics {
        val frames = runCatching { JSONArray(framesJson) }.getOrNull()
            ?: throw IllegalStateException("Invalid frames JSON")

        // The fly-time bounds include frame 0, unlike the main loop below. Missing or non-numeric
        // values stay NaN and are ignored by the isFinite check.
        var minFlyTimeSeconds = Double.POSITIVE_INFINITY
        var maxFlyTimeSeconds = Double.NEGATIVE_INFINITY
        for (i in 0 until frames.length()) {
            val flyTime = frames.optJSONObject(i)?.optJSONObject("osd")?.optDouble("flyTime", Double.NaN) ?: Double.NaN
            if (flyTime.isFinite()) {
                minFlyTimeSeconds = minOf(minFlyTimeSeconds, flyTime)
                maxFlyTimeSeconds = maxOf(maxFlyTimeSeconds, flyTime)
            }
        }

        // Accumulators start at NaN, negative infinity or null to mean "not seen yet". The first
        // real reading therefore wins every comparison, and values never set can be found with
        // isFinite or a null check at the end.
        var totalDistanceRecordedMeters: Double? = null
        var maxAltitudeMeters = Double.NEGATIVE_INFINITY
        var takeoffAltitudeMeters = Double.NaN
        var maxHeightAboveTakeoffMeters = Double.NEGATIVE_INFINITY
        var maxSpeedMetersPerSecond = Double.NEGATIVE_INFINITY
        var maxVerticalSpeedMetersPerSecond = Double.NEGATIVE_INFINITY
        var firstValidLatitude = Double.NaN
        var firstValidLongitude = Double.NaN
        var prevValidLatitude = Double.NaN
        var prevValidLongitude = Double.NaN
        var maxDistanceFromStartMeters = 0.0
        var totalDistanceMetersByPath = 0.0
        var totalDistanceMetersByHome: Double? = null
        var maxTemperatureCelsius: Double? = null

        // When there is more than one frame, index 0 is skipped. A single-frame array is read from
        // index 0 so it still contributes.
        val frameIndexStart = if (frames.length() > 1) 1 else 0

        for (i in frameIndexStart until frames.length()) {
            val frame = frames.optJSONObject(i) ?: continue
            val osd = frame.optJSONObject("osd") ?: continue
            val homeFrame = frame.optJSONObject("home")
            val details = frame.optJSONObject("details")
            val battery = frame.optJSONObject("battery")
            val lat = DjiCoordinateConversions.latitudeDegrees(osd.optDouble("latitude", Double.NaN))
            val lon = DjiCoordinateConversions.longitudeDegrees(osd.optDouble("longitude", Double.NaN))
            val hasGps = DjiHomeCoordinates.isValid(lat, lon)

            if (!firstValidLatitude.isFinite() && hasGps) {
                firstValidLatitude = lat
                firstValidLongitude = lon
            }

            val hasPreviousGps = prevValidLatitude.isFinite() && prevValidLongitude.isFinite()
            // A fix counts toward distance only if it is valid and is either the first accepted
            // fix or passes isPlausibleOsdStep from the last accepted one. Rejected fixes leave
            // the previous point unchanged, so the next frame is measured from the last good point
            // rather than from the outlier.
            val canUseForDistance = hasGps && (
                !hasPreviousGps ||
                    DjiHomeCoordinates.isPlausibleOsdStep(prevValidLatitude, prevValidLongitude, lat, lon)
                )

            if (canUseForDistance) {
                if (hasPreviousGps) {
                    totalDistanceMetersByPath +=
                        DjiHomeCoordinates.haversineMeters(
                            prevValidLatitude,
                            prevValidLongitude,
                            lat,
                            lon,
                        )
                }
                // Tracks the farthest accepted fix from the start point. For example, fixes 120 m
                // and then 80 m from the start leave 120.
                if (firstValidLatitude.isFinite() && firstValidLongitude.isFinite()) {
                    maxDistanceFromStartMeters = maxOf(
                        maxDistanceFromStartMeters,
                        DjiHomeCoordinates.haversineMeters(
                            firstValidLatitude,
                            firstValidLongitude,
                            lat,
                            lon,
                        ),
                    )
                }
                // Only accepted fixes move the previous point, which both the plausibility check
                // and the path sum use.
                prevValidLatitude = lat
                prevValidLongitude = lon
            }

            val frameAltitude = osd.optDouble("altitude", Double.NaN)
            if (frameAltitude.isFinite()) {
                maxAltitudeMeters = maxOf(maxAltitudeMeters, frameAltitude)
                // Takeoff altitude is the first finite altitude among the processed frames, not
                // the lowest one.
                if (!takeoffAltitudeMeters.isFinite()) {
                    takeoffAltitudeMeters = frameAltitude
                }
            }

            val frameHeight = osd.optDouble("height", Double.NaN)
            if (frameHeight.isFinite()) {
                maxHeightAboveTakeoffMeters = maxOf(maxHeightAboveTakeoffMeters, frameHeight)
            }

            val xSpeed = osd.optDouble("xSpeed", Double.NaN)
            val ySpeed = osd.optDouble("ySpeed", Double.NaN)
            if (xSpeed.isFinite() && ySpeed.isFinite()) {
                // Horizontal speed is the length of the two-component vector, so xSpeed 3 and
                // ySpeed 4 give 5 m/s.
                maxSpeedMetersPerSecond = maxOf(maxSpeedMetersPerSecond, sqrt(xSpeed * xSpeed + ySpeed * ySpeed))
            }

            // Takes the first finite value among the three keys in this order. The absolute value
            // is kept, so a descent of -6 counts as 6.
            val verticalSpeed = listOf("zSpeed", "vSpeed", "verticalSpeed")
                .asSequence()
                .mapNotNull { key -> osd.optDouble(key, Double.NaN).takeIf { it.isFinite() } }
                .firstOrNull()
            if (verticalSpeed != null) {
                maxVerticalSpeedMetersPerSecond = maxOf(maxVerticalSpeedMetersPerSecond, abs(verticalSpeed))
            }

            if (canUseForDistance) {
                // A home point is used only for frames whose own fix was accepted for distance. It
                // must also read as valid degrees and lie near the start point; otherwise the
                // frame adds nothing to the home distance.
                val frameHomePoint = homeFrame?.let { home ->
                    DjiHomeCoordinates.readValidDegrees(
                        home.optDouble("latitude", Double.NaN),
                        home.optDouble("longitude", Double.NaN),
                    )
                }?.takeIf { (flatLat, flatLon) ->
                    !firstValidLatitude.isFinite() ||
                        DjiHomeCoordinates.isNearStart(
                            flatLat,
                            flatLon,
                            firstValidLatitude,
                            firstValidLongitude,
                        )
                }

                if (frameHomePoint != null) {
                    val distanceFromHome = DjiHomeCoordinates.haversineMeters(
                        lat,
                        lon,
                        frameHomePoint.first,
                        frameHomePoint.second,
                    )
                    // Keeps the largest fix-to-home distance. The null seed makes the first
                    // distance become the value as it stands.
                    totalDistanceMetersByHome = maxOf(totalDistanceMetersByHome ?: distanceFromHome, distanceFromHome)
                }
            }

            // maxTemperature is preferred; temperature is the fallback when it is missing or not
            // numeric.
            val temperature = battery?.optDouble("maxTemperature", Double.NaN)?.takeIf { it.isFinite() }
                ?: battery?.optDouble("temperature", Double.NaN)?.takeIf { it.isFinite() }
            if (temperature != null && temperature.isFinite()) {
                maxTemperatureCelsius = maxOf(maxTemperatureCelsius ?: temperature, temperature)
            }

            // The recorded distance is the largest details totalDistance or osd mileage value
            // across all frames, each converted from feet. For example, readings of 900 ft and
            // 1000 ft give 304.8 m.
            val librariesFlightDistanceMetersFromDetails = details
                ?.optDouble("totalDistance", Double.NaN)
                ?.takeIf { it.isFinite() }
                ?.times(FEET_TO_METERS)
            if (librariesFlightDistanceMetersFromDetails != null) {
                totalDistanceRecordedMeters = maxOf(
                    totalDistanceRecordedMeters ?: librariesFlightDistanceMetersFromDetails,
                    librariesFlightDistanceMetersFromDetails,
                )
            }

            val librariesFlightDistanceMetersFromOsd =
                osd.optDouble("mileage", Double.NaN).takeIf { it.isFinite() }?.let { it * FEET_TO_METERS }
            if (librariesFlightDistanceMetersFromOsd != null) {
                totalDistanceRecordedMeters = maxOf(
                    totalDistanceRecordedMeters ?: librariesFlightDistanceMetersFromOsd,
                    librariesFlightDistanceMetersFromOsd,
                )
            }
        }

        // This check runs after the loop, so a log whose first frames lack GPS still passes as
        // long as any processed frame has a valid fix.
        if (!firstValidLatitude.isFinite() || !firstValidLongitude.isFinite()) {
            throw IllegalStateException("Missing start location in frames")
        }

        // When there is no positive recorded distance, the summed path of accepted fixes replaces
        // it. A zero path leaves the value as it was, which may be null or non-positive.
        if (totalDistanceRecordedMeters == null || totalDistanceRecordedMeters <= 0.0) {
            if (totalDistanceMetersByPath > 0.0) {
                totalDistanceRecordedMeters = totalDistanceMetersByPath
            }
        }

        // Prefer the home-based distance unless it exceeds the recorded total distance.
        val recordedDistanceMeters = totalDistanceRecordedMeters
        val homeDistanceMeters = totalDistanceMetersByHome
        // With a home distance of 500 and a recorded distance of 800, the result is 500. With home
        // 900 and recorded 800, the result is the max-from-start value if it is positive, or 900
        // if it is zero. With no home distance, a positive max-from-start is used; otherwise the
        // result is null.
        val flightDistanceMeters =
            if ((homeDistanceMeters != null &&
                    (recordedDistanceMeters == null || recordedDistanceMeters <= 0.0 ||
                        homeDistanceMeters <= recordedDistanceMeters)) ||
                !(maxDistanceFromStartMeters > 0.0)
            ) {
                homeDistanceMeters
            } else {
                maxDistanceFromStartMeters
            }

        // Duration is the span between the smallest and largest fly time, so 2.5 and 610.3 give
        // 607.8 seconds. With no fly time at all it is 0.
        val flightDurationSeconds = if (minFlyTimeSeconds.isFinite() && maxFlyTimeSeconds.isFinite()) {
            (maxFlyTimeSeconds - minFlyTimeSeconds).coerceAtLeast(0.0)
        } else {
            0.0
        }

        return FramesFlightMetrics(
            startLat = firstValidLatitude,
            startLon = firstValidLongitude,
            maxAltitudeAboveTakeoffMeters = resolveMaxAltitudeAboveTakeoff(
                maxHeightAboveTakeoffMeters = maxHeightAboveTakeoffMeters,
                maxAltitudeMeters = maxAltitudeMeters,
                takeoffAltitudeMeters = takeoffAltitudeMeters,
            ),
            maxAltitudeAmslMeters = maxAltitudeMeters.takeIf { it.isFinite() },
            takeoffAltitudeAmslMeters = takeoffAltitudeMeters.takeIf { it.isFinite() },
            maxSpeedMetersPerSecond = maxSpeedMetersPerSecond.takeIf { it.isFinite() } ?: 0.0,
            maxVerticalSpeedMetersPerSecond = maxVerticalSpeedMetersPerSecond.takeIf { it.isFinite() },
            maxFlyTimeSeconds = flightDurationSeconds,
            maxHomeDistanceMeters = flightDistanceMeters,
            maxBatteryTempC = maxTemperatureCelsius,
            totalDistanceMeters = totalDistanceRecordedMeters,
        )
    }

    /**
     * Prefers the largest height reading, which is already relative to takeoff. Otherwise it
     * subtracts the takeoff altitude from the maximum altitude, so 152 minus 100 gives 52.
     * Negative results, such as when all heights are -2, become 0.
     */
    private fun resolveMaxAltitudeAboveTakeoff(
        maxHeightAboveTakeoffMeters: Double,
        maxAltitudeMeters: Double,
        takeoffAltitudeMeters: Double,
    ): Double {
        val rawMaxAltitudeAboveTakeoff = maxHeightAboveTakeoffMeters.takeIf { it.isFinite() }
            ?: if (maxAltitudeMeters.isFinite() && takeoffAltitudeMeters.isFinite()) {
                maxAltitudeMeters - takeoffAltitudeMeters
            } else {
                0.0
            }

        return rawMaxAltitudeAboveTakeoff.coerceAtLeast(0.0)
    }

    /**
     * Unlike parseMetrics, invalid JSON does not throw here; it returns an all-empty result. Each
     * identity field keeps the first non-blank value found, searched in a fixed order of nested
     * objects and keys within each frame.
     */
    fun parseDeviceInfo(framesJson: String): FramesFlightDeviceInfo {
        val frames = runCatching { JSONArray(framesJson) }.getOrNull()
            ?: return FramesFlightDeviceInfo(
                droneSourceUid = null,
                droneName = null,
                droneSerial = null,
                droneType = null,
                droneSubType = null,
                batterySerials = emptyList(),
                batteryTakeoffPercent = null,
                batteryLandingPercent = null,
            )
        var aircraftUid: String? = null
        var aircraftName: String? = null
        var aircraftSerialNo: String? = null
        // A linked set drops repeated serials and keeps the order in which each was first seen.
        val batterySerialNumbers = linkedSetOf<String>()
        var droneType: Int? = null
        var droneSubType: Int? = null
        var firstChargeLevelPercent: Int? = null
        var lastChargeLevelPercent: Int? = null
        val frameIndexStart = if (frames.length() > 1) 1 else 0

        for (i in frameIndexStart until frames.length()) {
            val frame = frames.optJSONObject(i) ?: continue
            val recover = frame.optJSONObject("recover")
            val osd = frame.optJSONObject("osd")
            val battery = frame.optJSONObject("battery")
            val details = frame.optJSONObject("details")
            val serial = frame.optJSONObject("serial")

            // Once a serial is found, later frames are not consulted. Within a frame the sources
            // are tried in argument order, although every argument is evaluated first.
            if (aircraftSerialNo.isNullOrBlank()) {
                aircraftSerialNo = firstNonBlank(
                    recover?.stringAnyOf("aircraftSn"),
                    frame.stringAnyOf("aircraftSn", "serial", "serialNo", "serialNumber", "sn"),
                    osd?.stringAnyOf("aircraftSn", "serial", "serialNo", "serialNumber", "sn"),
                    details?.stringAnyOf("aircraftSn", "aircraftSerial"),
                    serial?.stringAnyOf("flightController", "aircraft", "fc", "drone"),
                    frame.optJSONObject("aircraft")
                        ?.stringAnyOf("aircraftSn", "serial", "serialNo", "serialNumber", "sn"),
                )
            }

            if (aircraftName.isNullOrBlank()) {
                aircraftName = firstNonBlank(
                    recover?.stringAnyOf("aircraftName"),
                    frame.stringAnyOf("aircraftName", "productName", "droneName", "model"),
                    osd?.stringAnyOf("aircraftName", "productName", "droneName", "model"),
                    details?.stringAnyOf("aircraftName"),
                    frame.optJSONObject("aircraft")
                        ?.stringAnyOf("aircraftName", "productName", "name", "model"),
                )
            }

            if (droneType == null) {
                // Int.MIN_VALUE marks a missing key, and a null entry means osd is absent. The
                // first entry that is neither wins.
                droneType = (listOf(
                    osd?.optInt("droneType", Int.MIN_VALUE),
                    osd?.optInt("productType", Int.MIN_VALUE),
                    frame.optInt("droneType", Int.MIN_VALUE),
                    frame.optInt("productType", Int.MIN_VALUE),
                ).firstOrNull { it != null && it != Int.MIN_VALUE })
            }

            if (droneSubType == null) {
                droneSubType = (listOf(
                    osd?.optInt("droneSubType", Int.MIN_VALUE),
                    osd?.optInt("productSubType", Int.MIN_VALUE),
                    frame.optInt("droneSubType", Int.MIN_VALUE),
                    frame.optInt("productSubType", Int.MIN_VALUE),
                ).firstOrNull { it != null && it != Int.MIN_VALUE })
            }

            if (aircraftUid.isNullOrBlank()) {
                aircraftUid = firstNonBlank(
                    frame.stringAnyOf("aircraftUid", "droneUid", "sourceUid", "uid"),
                    osd?.stringAnyOf("aircraftUid", "droneUid", "sourceUid", "uid"),
                    recover?.stringAnyOf("sourceUid", "droneUid", "aircraftUid"),
                    frame.optJSONObject("aircraft")
                        ?.stringAnyOf("aircraftUid", "sourceUid", "uid"),
                )
            }

            // Levels outside 0 to 100, including the -1 default for a missing key, are ignored.
            // Takeoff percent is the first positive level, while landing percent is the last
            // in-range level, zero included, so levels 0, 97, 96, 23 give 97 and 23.
            battery?.optInt("chargeLevel", -1)
                ?.takeIf { it in 0..100 }
                ?.let { level ->
                    if (firstChargeLevelPercent == null && level > 0) firstChargeLevelPercent = level
                    lastChargeLevelPercent = level
                }

            // When battery1 or battery2 carry serials, all of them are added and the
            // single-battery fallbacks are skipped for this frame. Otherwise at most one fallback
            // serial is added.
            val frameBatterySerials = listOfNotNull(
                snFromBatteryObj(frame.optJSONObject("battery1")),
                snFromBatteryObj(frame.optJSONObject("battery2")),
            )
            if (frameBatterySerials.isNotEmpty()) {
                frameBatterySerials.forEach { batterySerialNumbers.add(it) }
            } else {
                firstNonBlank(
                    recover?.stringAnyOf("batterySn"),
                    frame.stringAnyOf("batterySn"),
                    snFromBatteryObj(battery),
                    details?.stringAnyOf("batterySn", "batterySerial"),
                    osd?.stringAnyOf("batterySn"),
                    serial?.stringAnyOf("battery", "battery1", "battery2"),
                )?.let { batterySerialNumbers.add(it) }
            }
        }

        return FramesFlightDeviceInfo(
            droneSourceUid = aircraftUid,
            droneName = aircraftName,
            droneSerial = aircraftSerialNo,
            droneType = droneType,
            droneSubType = droneSubType,
            batterySerials = batterySerialNumbers.toList(),
            batteryTakeoffPercent = firstChargeLevelPercent,
            batteryLandingPercent = lastChargeLevelPercent,
        )
    }

    /**
     * Returns the battery serial from the first matching key, or null when the object is absent.
     */
    private fun snFromBatteryObj(obj: JSONObject?): String? =
        obj?.stringAnyOf("batterySn", "serial", "serialNo", "serialNumber", "sn")

    /**
     * True only when a start location is found and it also passes DjiHomeCoordinates.isValid.
     * Invalid JSON or a missing location gives false.
     */
    fun hasValidGpsForSync(framesJson: String): Boolean =
        extractStartLocationFromFramesJson(framesJson)?.let { (latitude, longitude) ->
            DjiHomeCoordinates.isValid(latitude, longitude)
        } == true

    fun extractStartLocationFromFramesJson(framesJson: String): Pair<Double, Double>? {
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return null
        // Only the first 50 frames are scanned, and frame 0 is included here, unlike in the
        // parsing loops. The first frame that yields a location wins.
        val maxFramesToCheck = minOf(frames.length(), 50)
        for (i in 0 until maxFramesToCheck) {
            val frame = frames.optJSONObject(i) ?: continue
            FramesJsonStartLocationReader.extractStartLocationFromFrame(frame)?.let { (lat, lon) ->
                return lat to lon
            }
        }
        return null
    }

    /**
     * Returns the takeoff epoch from the flight clock analysis, which may be null.
     */
    fun extractStartEpochMsFromFramesJson(framesJson: String): Long? =
        FramesJsonFlightClock.analyze(framesJson).takeoffEpochMs

    /** Minimum plausible takeoff time. */
    const val MIN_PLAUSIBLE_EPOCH_MS = 1262304000000L

    /** Max future skew — allow up to 1 day ahead of device clock. */
    const val MAX_FUTURE_SKEW_MS = 86_400_000L

    /**
     * Accepts values from the lower bound up to one day past the current system time. Because the
     * upper bound follows the device clock, the same value can be rejected now and accepted later.
     */
    internal fun isPlausibleEpochMs(ms: Long): Boolean {
        if (ms < MIN_PLAUSIBLE_EPOCH_MS) return false
        return ms <= System.currentTimeMillis() + MAX_FUTURE_SKEW_MS
    }

    /**
     * Values of at least 1_000_000_000_000 are taken as milliseconds, and values of at least
     * 1_000_000_000 as seconds, so 1_700_000_000 becomes 1_700_000_000_000. Smaller values and
     * non-positive ones, such as the -1 default callers pass, give null.
     */
    private fun normalizeEpoch(ms: Long): Long? = when {
        ms <= 0L -> null
        ms >= 1_000_000_000_000L -> ms
        ms >= 1_000_000_000L -> ms * 1000L
        else -> null
    }

    /**
     * Instant.parse accepts only ISO-8601 instants with an offset such as Z. The second attempt
     * replaces every space with T, so a date and time separated by a space also parse. Blank text
     * or the literal null yields null.
     */
    private fun parseDateTimeEpochMs(dateTime: String?): Long? {
        val raw = dateTime?.trim().orEmpty()
        if (raw.isBlank() || raw.lowercase() == "null") return null
        val instant = runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { Instant.parse(raw.replace(' ', 'T')) }.getOrNull()
        return instant?.toEpochMilli()
    }

    /** Best-effort raw wall-clock epoch from one frame (may be implausible). */
    fun extractRawWallClockEpochMsFromFrame(frame: JSONObject): Long? {
        // Tries fixed locations in order and returns the first that normalizes or parses:
        // frame-level numeric timestamp, time and datetime, then the text dateTime on the frame
        // and in custom, then the osd fields, then the details fields. No plausibility filter
        // applies here, so an early implausible value ends the search.
        normalizeEpoch(frame.optLong("timestamp", -1)).let { if (it != null) return it }
        normalizeEpoch(frame.optLong("time", -1)).let { if (it != null) return it }
        normalizeEpoch(frame.optLong("datetime", -1)).let { if (it != null) return it }
        parseDateTimeEpochMs(frame.optString("dateTime", null)).let { if (it != null) return it }
        parseDateTimeEpochMs(frame.optJSONObject("custom")?.optString("dateTime", null)).let { if (it != null) return it }
        frame.optJSONObject("osd")?.let { osd ->
            normalizeEpoch(osd.optLong("timestamp", -1)).let { if (it != null) return it }
            normalizeEpoch(osd.optLong("time", -1)).let { if (it != null) return it }
            normalizeEpoch(osd.optLong("datetime", -1)).let { if (it != null) return it }
            parseDateTimeEpochMs(osd.optString("dateTime", null)).let { if (it != null) return it }
        }
        frame.optJSONObject("details")?.let { details ->
            normalizeEpoch(details.optLong("startTime", -1)).let { if (it != null) return it }
            normalizeEpoch(details.optLong("start_time", -1)).let { if (it != null) return it }
            normalizeEpoch(details.optLong("timestamp", -1)).let { if (it != null) return it }
            parseDateTimeEpochMs(details.optString("dateTime", null)).let { if (it != null) return it }
        }
        return null
    }

    /** Valid takeoff epoch only. */
    fun extractStartEpochMsFromFrame(frame: JSONObject): Long? =
        extractRawWallClockEpochMsFromFrame(frame)?.takeIf { isPlausibleEpochMs(it) }

    /**
     * Builds a diagnostic list of the non-blank dateTime texts in frames 1 to 3, such as
     * [frame[1].dateTime=..., frame[2].osd.dateTime=...]. It returns [] for invalid JSON, a single
     * frame or no matches.
     */
    fun debugDateTimeCandidatesFromFramesJson(framesJson: String): String {
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return "[]"
        if (frames.length() <= 1) return "[]"
        val max = minOf(frames.length(), 4)
        val out = ArrayList<String>((max - 1) * 3)
        for (i in 1 until max) {
            val frame = frames.optJSONObject(i) ?: continue
            val dt = frame.optString("dateTime", "").trim()
            val osdDt = frame.optJSONObject("osd")?.optString("dateTime", "")?.trim().orEmpty()
            val detDt = frame.optJSONObject("details")?.optString("dateTime", "")?.trim().orEmpty()
            val customDt = frame.optJSONObject("custom")?.optString("dateTime", "")?.trim().orEmpty()
            if (dt.isNotBlank()) out.add("frame[$i].dateTime=$dt")
            if (osdDt.isNotBlank()) out.add("frame[$i].osd.dateTime=$osdDt")
            if (detDt.isNotBlank()) out.add("frame[$i].details.dateTime=$detDt")
            if (customDt.isNotBlank()) out.add("frame[$i].custom.dateTime=$customDt")
        }
        return if (out.isEmpty()) "[]" else out.joinToString(prefix = "[", postfix = "]")
    }

    /**
     * Returns the first key whose trimmed text is non-blank and is not the word null in any letter
     * case. Missing keys read as empty and are skipped.
     */
    private fun JSONObject.stringAnyOf(vararg keys: String): String? =
        keys.asSequence()
            .mapNotNull { key -> optString(key, "").trim().takeIf { it.isNotBlank() && it.lowercase() != "null" } }
            .firstOrNull()

    /**
     * Picks the first argument that is neither null nor blank, or null when there is none.
     */
    private fun firstNonBlank(vararg values: String?): String? =
        values.firstOrNull { !it.isNullOrBlank() }
}
