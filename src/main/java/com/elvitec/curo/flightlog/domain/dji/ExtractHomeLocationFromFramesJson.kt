/*
 * Finds a home point in a JSON array of frames and returns it either as a path point or as an
 * EGM96 height input. Both public calls parse the array the same way and then call pickHome.
 * pickHome collects the home entry of every frame, finds the first frame with a valid osd
 * position, and keeps only homes near that position, preferring homes flagged as recorded.
 */
package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

class ExtractHomeLocationFromFramesJson {
    /**
     * Returns null when the text is not a JSON array or no home can be picked. A negative altitude
     * falls through to height, and if both are negative or absent the height is 0.0; for example,
     * altitude -3 with height 12 yields 12.
     */
    fun extract(framesJson: String, referenceTime: Instant = Instant.EPOCH): FlightPathPoint? {
        val array = runCatching { JSONArray(framesJson) }.getOrNull() ?: return null
        val home = pickHome(array) ?: return null
        val altitude =
            home.altitude?.takeIf { it >= 0 } ?: home.height?.takeIf { it >= 0 } ?: 0.0
        return FlightPathPoint(
            timestamp = referenceTime,
            longitude = home.lon,
            latitude = home.lat,
            heightMeters = altitude,
        )
    }

    fun extractEgm96Home(
        framesJson: String?,
        referenceTime: Instant = Instant.EPOCH,
    ): HomeEgm96Input? {
        val array = runCatching { JSONArray(framesJson) }.getOrNull() ?: return null
        val home = pickHome(array) ?: return null
        // Unlike extract, negative values are kept here, so an altitude of -3 is used as is; only
        // a missing value falls through to height, then to 0.0.
        val egmHeight = home.altitude ?: home.height ?: 0.0
        return HomeEgm96Input(
            latitude = home.lat,
            longitude = home.lon,
            egm96HeightMeters = egmHeight,
        )
    }

    /**
     * altitude and height are null when the key was missing or not a finite number; recorded
     * mirrors the isHomeRecord flag.
     */
    private data class HomeCandidate(
        val lat: Double,
        val lon: Double,
        val altitude: Double?,
        val height: Double?,
        val recorded: Boolean,
    )

    // Prefers a recorded home near the first valid OSD position; falls back to that position itself.
    private fun pickHome(array: JSONArray): HomeCandidate? {
        var candidates: List<HomeCandidate> = collectHomes(array)
        /**
         * Without any valid osd position no distance filter applies, so the result is the first
         * recorded home, else the first home, else null.
         */
        val start = firstValidStart(array) ?: return candidates.firstOrNull { it.recorded }
            ?: candidates.firstOrNull()

        candidates =
            candidates.filter { DjiHomeCoordinates.isNearStart(it.lat, it.lon, start.first, start.second) }
        /**
         * If no home lies near the start, the start position itself is returned with no heights,
         * which both public calls turn into 0.0.
         */
        return candidates.firstOrNull { it.recorded }
            ?: candidates.firstOrNull()
            ?: HomeCandidate(start.first, start.second, null, null, false)
    }

    private fun collectHomes(array: JSONArray): MutableList<HomeCandidate> {
        val candidates = mutableListOf<HomeCandidate>()
        for (index in 0 until array.length()) {
            val frame = array.optJSONObject(index) ?: continue
            val home = frame.optJSONObject("home") ?: continue
            // A frame whose home lacks valid degrees is skipped entirely, even when it carries an
            // altitude.
            val homeLatLon = readHomeLatLon(home) ?: continue
            val altitude = home.optDouble("altitude", Double.NaN)
            val height = home.optDouble("height", Double.NaN)
            candidates.add(
                HomeCandidate(
                    lat = homeLatLon.first,
                    lon = homeLatLon.second,
                    altitude = altitude.takeIf { kotlin.math.abs(it) <= Double.MAX_VALUE },
                    height = height.takeIf { kotlin.math.abs(it) <= Double.MAX_VALUE },
                    recorded = home.optBoolean("isHomeRecord"),
                )
            )
        }
        return candidates
    }

    private fun readHomeLatLon(home: JSONObject): Pair<Double, Double>? {
        val latitude = home.optDouble("latitude", Double.NaN)
        val longitude = home.optDouble("longitude", Double.NaN)
        return DjiHomeCoordinates.readValidDegrees(
            latitude,
            longitude,
        )
    }

    /**
     * Scans frames in order and returns the first osd pair that readValidDegrees accepts, as
     * (latitude, longitude).
     */
    private fun firstValidStart(array: JSONArray): Pair<Double, Double>? {
        for (index in 0 until array.length()) {
            val frame = array.optJSONObject(index) ?: continue
            val position = readOsdLatLon(frame) ?: continue
            return position
        }
        return null
    }

    private fun readOsdLatLon(frame: JSONObject): Pair<Double, Double>? {
        val osd = frame.optJSONObject("osd") ?: return null
        return DjiHomeCoordinates.readValidDegrees(
            osd.optDouble("latitude", Double.NaN),
            osd.optDouble("longitude", Double.NaN),
        )
    }
}
