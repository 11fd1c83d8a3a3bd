/*
 * Turns an AppSyncFlightPayloadInput into a nested map with a required "flight" block and, when
 * client info is given, a top-level "app" block. build checks the pilot name and derives stable
 * UUIDs for the drone and batteries from serials or the source flight id. It then rounds and
 * defaults the measured values and merges in what clientInfoBlock returns. No state is kept
 * between calls.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import java.util.UUID

/**
 * Builds the AppSync flight payload map from an [AppSyncFlightPayloadInput].
 */
object AppSyncFlightPayloadBuilder {

    /**
     * Scales by 100, rounds to a whole number and scales back, e.g. 3.14159 gives 314.159, then
     * 314, then 3.14.
     */
    private fun round2(v: Double): Double = kotlin.math.round(v * 100.0) / 100.0

    /**
     * Name-based UUIDs are deterministic, so the same seed always yields the same id across
     * uploads.
     */
    private fun deriveSourceUid(seed: String): String =
        UUID.nameUUIDFromBytes(seed.toByteArray(Charsets.UTF_8)).toString()

    fun build(input: AppSyncFlightPayloadInput): Map<String, @JvmSuppressWildcards Any?> {
        // A blank or whitespace-only name throws IllegalArgumentException before any part of the
        // payload is built.
        require(input.pilotName.trim().isNotEmpty()) { "pilot.name is required" }

        val pilot: Map<String, Any?> = buildMap {
            put("name", input.pilotName.trim())
            // The email key is added only when the trimmed value is non-empty; otherwise it is
            // absent rather than blank.
            input.pilotEmail?.trim()?.takeIf { it.isNotEmpty() }?.let { put("email", it) }
        }

        // Priority is the explicit uid, then a UUID from the serial, then a UUID seeded with the
        // source flight id; blank strings count as missing.
        val sourceUid = input.droneSourceUid?.trim()?.takeIf { it.isNotEmpty() }
            ?: input.droneSerial?.trim()?.takeIf { it.isNotEmpty() }?.let { deriveSourceUid(it) }
            ?: deriveSourceUid("drone-fallback-${input.sourceFlightId}")

        // A missing temperature is sent as 0 rather than null.
        val maxBatteryTemp = input.maxBatteryTempC?.let { Math.round(it).toInt() } ?: 0
        // The total is never below 1, so a missing distance, or 0.4 m rounding to 0, is sent as 1.
        val totalDistance = (input.totalDistanceMeters?.let { Math.round(it) } ?: 0L).coerceAtLeast(1L)

        // With no serials, one placeholder battery is sent with an empty serial and an id seeded
        // by the flight id.
        val batteries: List<Any?> = if (input.batterySerials.isEmpty()) {
            listOf(
                mapOf(
                    "source_uid" to deriveSourceUid("battery-fallback-${input.sourceFlightId}"),
                    "name" to "Battery 1",
                    "serial" to "",
                ),
            )
        } else {
            // Names are numbered from 1 in list order, and duplicate serials get identical
            // source_uid values.
            input.batterySerials.mapIndexed { i, serial ->
                mapOf(
                    "source_uid" to deriveSourceUid(serial),
                    "name" to "Battery ${i + 1}",
                    "serial" to serial,
                )
            }
        }

        val flight: Map<String, Any?> = mapOf(
            "source_flight_id" to input.sourceFlightId,
            "source_track_id" to input.sourceTrackId,
            "decrypted_log_s3_path" to input.decryptedLogS3Path,
            "raw_log_s3_path" to input.rawLogS3Path,
            "czml_s3_path" to input.czmlS3Path,
            "kml_s3_path" to input.kmlS3Path,
            "start_time" to input.startTimeIso,
            "landing_time" to input.landingTimeIso,
            "airtime" to input.airtimeSeconds,
            "start_location" to mapOf("latitude" to input.startLat, "longitude" to input.startLon),
            "distance" to mapOf("max" to round2(input.maxDistanceMeters), "max_units" to "meters"),
            "altitude" to mapOf("max" to round2(input.maxAltitudeAboveTakeoffMeters), "max_units" to "meters"),
            "speed" to mapOf("max" to round2(input.maxSpeedMetersPerSecond), "max_units" to "meters per second"),
            "temperature" to mapOf("max" to maxBatteryTemp, "max_units" to "celsius"),
            "mileage" to mapOf("total" to totalDistance, "total_units" to "meters"),
            "drone" to mapOf(
                "source_uid" to sourceUid,
                "name" to (input.droneName ?: ""),
                "serial" to (input.droneSerial ?: ""),
                "type" to (input.droneType ?: 0),
                "sub_type" to (input.droneSubType ?: 0),
            ),
            "batteries" to batteries,
            "battery_percent" to mapOf(
                "takeoff" to (input.batteryTakeoffPercent ?: 0),
                "landing" to (input.batteryLandingPercent ?: 0),
            ),
            "pilot" to pilot,
        )

        // The client block contributes only the "app" key, so it never overwrites "flight".
        return mapOf("flight" to flight) + clientInfoBlock(input.clientInfo)
    }

    /**
     * Builds the extra top-level `app` block that describes the phone and the
     * app build.
     */
    private fun clientInfoBlock(info: AppSyncClientInfo?): Map<String, Any?> {
        // Without client info the payload holds only the "flight" key.
        if (info == null) return emptyMap()
        val device: Map<String, Any?> = buildMap {
            put("name", info.deviceName)
            put("manufacturer", info.manufacturer)
            put("model", info.model)
            put("os_version", info.osVersion)
            put("os_sdk_int", info.osSdkInt)
            // The firmware key is added only when the trimmed value is non-empty.
            info.firmwareVersion?.trim()?.takeIf { it.isNotEmpty() }?.let {
                put("firmware_version", it)
            }
        }
        return mapOf(
            "app" to mapOf(
                "version" to info.version,
                "build" to info.build,
                "device" to device,
            ),
        )
    }
}
