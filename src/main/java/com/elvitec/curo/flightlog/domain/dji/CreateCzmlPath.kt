package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a CZML document for the flight path: a document packet with the flight's clock, then
 * one packet whose position is sampled over time as cartographicDegrees
 * (seconds since epoch, longitude, latitude, height) and drawn as a path.
 */
class CreateCzmlPath {
    fun create(points: List<FlightPathPoint>, trackId: String): String {
        val document = JSONObject()
            .put("id", "document")
            .put("name", trackId)
            .put("version", "1.0")
        val packets = JSONArray().put(document)
        // With no points there is nothing to sample; only the document packet is written.
        if (points.isEmpty()) return packets.toString()

        val ordered = points.sortedBy { it.timestamp }
        val epoch = ordered.first().timestamp
        val end = ordered.last().timestamp
        val interval = "$epoch/$end"
        document.put(
            "clock",
            JSONObject()
                .put("interval", interval)
                .put("currentTime", epoch.toString())
                .put("multiplier", 1)
                .put("range", "CLAMPED"),
        )

        val samples = JSONArray()
        for (point in ordered) {
            samples.put(Duration.between(epoch, point.timestamp).toMillis() / 1000.0)
            samples.put(point.longitude)
            samples.put(point.latitude)
            samples.put(point.heightMeters)
        }
        val track = JSONObject()
            .put("id", trackId)
            .put("name", "Flight Path")
            .put("availability", interval)
            .put(
                "position",
                JSONObject()
                    .put("epoch", epoch.toString())
                    .put("cartographicDegrees", samples),
            )
            .put(
                "path",
                JSONObject()
                    .put("width", 2)
                    .put("leadTime", 0)
                    .put("trailTime", Duration.between(epoch, end).seconds + 1)
                    .put("resolution", 1)
                    // Same colour as the KML line (ff00ffff, yellow).
                    .put(
                        "material",
                        JSONObject().put(
                            "solidColor",
                            JSONObject().put("color", JSONObject().put("rgba", JSONArray(listOf(255, 255, 0, 255)))),
                        ),
                    ),
            )
        return packets.put(track).toString()
    }
}
