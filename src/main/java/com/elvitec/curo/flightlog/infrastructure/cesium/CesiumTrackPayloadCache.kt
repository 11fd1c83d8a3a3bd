/*
 * Turns a flight path into a JSON string of parallel arrays (epochs, longitudes, latitudes,
 * heights, headings) tagged with a content key. buildOrGet is the entry point: paths shorter than
 * two points yield an empty string, a stored entry with a matching path hash is returned as is,
 * and otherwise the payload is built on Dispatchers.Default and stored. Only one entry is kept per
 * content key, in a plain map with no locking.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Background-built, per-track typed-array payload (small epochs/lon/lat/height/heading).
 */
internal object CesiumTrackPayloadCache {

    /**
     * The hash of the list the JSON was built from, so a changed path under the same key misses.
     */
    private data class Entry(val pathHash: Int, val json: String)

    private val byContentKey = mutableMapOf<String, Entry>()

    /**
     * Returns null when the key is absent or the stored hash differs.
     */
    fun get(contentKey: String, pathHash: Int): String? =
        byContentKey[contentKey]?.takeIf { it.pathHash == pathHash }?.json

    fun put(contentKey: String, pathHash: Int, json: String) {
        // Overwrites any earlier entry for the key.
        byContentKey[contentKey] = Entry(pathHash, json)
    }

    /**
     * Build typed-array JSON off the main thread (cached by [contentKey] + path hash).
     * Returns empty string when there is no path to render.
     */
    suspend fun buildOrGet(contentKey: String, displayPoints: List<FlightPathPoint>): String {
        // Nothing is cached for these short paths.
        if (displayPoints.size < 2) return ""
        // The list hash combines every element's hashCode, so changing any point normally changes
        // the key check.
        val pathHash = displayPoints.hashCode()
        get(contentKey, pathHash)?.let { return it }

        val json = withContext(Dispatchers.Default) {
            buildPayload(contentKey, displayPoints)
        }
        // Runs back on the caller's context after the build finishes.
        put(contentKey, pathHash, json)
        return json
    }

    private fun buildPayload(
        contentKey: String,
        points: List<FlightPathPoint>,
    ): String {
        // Equal to the first value in epochsMs; every epoch is absolute milliseconds, not an
        // offset.
        val startEpochMs = points.first().timestamp.toEpochMilli()
        val epochsArr = JSONArray()
        val lonsArr = JSONArray()
        val latsArr = JSONArray()
        val heightsArr = JSONArray()
        val headingsArr = JSONArray()

        // All five arrays get exactly one value per point, in order, so index i in each array
        // refers to the same point.
        for (i in points.indices) {
            val point = points[i]
            epochsArr.put(point.timestamp.toEpochMilli())
            lonsArr.put(point.longitude)
            latsArr.put(point.latitude)
            heightsArr.put(point.heightMeters)
            headingsArr.put(resolveHeading(points, i))
        }

        return JSONObject()
            .put("trackId", contentKey)
            .put("startEpochMs", startEpochMs)
            .put("epochsMs", epochsArr)
            .put("longitudes", lonsArr)
            .put("latitudes", latsArr)
            .put("heights", heightsArr)
            .put("headings", headingsArr)
            .toString()
    }

    /**
     * Uses the recorded heading if it is finite, otherwise the bearing to the next point,
     * otherwise the bearing from the previous one. For the last of three points with no heading,
     * that is the bearing from point 1 to point 2.
     */
    private fun resolveHeading(points: List<FlightPathPoint>, index: Int): Double {
        points[index].headingDegrees?.takeIf { it.isFinite() }?.let { return it }
        if (index + 1 < points.size) return bearingDegrees(points[index], points[index + 1])
        if (index > 0) return bearingDegrees(points[index - 1], points[index])
        return 0.0
    }

    /** Initial great-circle bearing from [from] to [to], normalised to 0..360 degrees. */
    private fun bearingDegrees(from: FlightPathPoint, to: FlightPathPoint): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLon = Math.toRadians(to.longitude - from.longitude)
        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)
        // atan2 gives -180..180. Due west gives -90, and (-90 + 360) % 360 = 270; due east gives
        // 90, and 450 % 360 = 90.
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }
}
