/*
 * Reports whether frames JSON holds at least one usable GPS fix: it reads each frame's osd
 * latitude and longitude, converts them through DjiCoordinateConversions and accepts them through
 * DjiHomeCoordinates.isValid.
 */
package com.elvitec.curo.flightlog.domain.flightlog

import com.elvitec.curo.flightlog.domain.dji.DjiCoordinateConversions
import com.elvitec.curo.flightlog.domain.dji.DjiHomeCoordinates
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks frames JSON for GPS coordinates in `osd.latitude` / `osd.longitude`.
 */
object FramesJsonGpsValidator {
    /**
     * True when at least one frame has coordinates accepted by [DjiHomeCoordinates.isValid].
     */
    fun hasValidGpsCoordinates(framesJson: String): Boolean {
        if (framesJson.isBlank()) return false
        // Blank or unparseable input and non-object entries give false rather than an error, and
        // the scan stops at the first valid frame.
        val frames = runCatching { JSONArray(framesJson) }.getOrNull() ?: return false
        for (index in 0 until frames.length()) {
            val frame = frames.optJSONObject(index) ?: continue
            if (frameHasValidGps(frame)) return true
        }
        return false
    }

    /**
     * Any exception while reading or checking the file, such as a missing file, yields false.
     */
    fun hasValidGpsCoordinatesInFile(jsonFile: File): Boolean =
        runCatching { hasValidGpsCoordinates(jsonFile.readText(Charsets.UTF_8)) }.getOrDefault(false)

    private fun frameHasValidGps(frame: JSONObject): Boolean {
        val osd = frame.optJSONObject("osd") ?: return false
        // Missing or non-numeric coordinates reach the conversion as NaN.
        val lat = DjiCoordinateConversions.latitudeDegrees(osd.optDouble("latitude", Double.NaN))
        val lon = DjiCoordinateConversions.longitudeDegrees(osd.optDouble("longitude", Double.NaN))
        return DjiHomeCoordinates.isValid(lat, lon)
    }
}
