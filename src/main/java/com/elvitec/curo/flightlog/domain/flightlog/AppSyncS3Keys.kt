package com.elvitec.curo.flightlog.domain.flightlog

import java.io.File

/** Backend S3 object keys for flight artifacts. */
object AppSyncS3Keys {
    /** Derived JSON log object key (e.g. `app/<flightId>/log.json`). */
    fun decryptedLog(
        flightId: String,
        originalFileName: String,
    ): String {
        val safe = fileName(originalFileName)
        // Only the last extension is replaced: "flight.log.txt" becomes "flight.log.json", and a
        // name without a dot just gets ".json" appended.
        val base = safe.substringBeforeLast('.', missingDelimiterValue = safe)
        return "app/$flightId/$base.json"
    }

    /** Raw log object key (e.g. `app/<flightId>/log.txt`). */
    fun rawLog(
        flightId: String,
        originalFileName: String,
    ): String = "app/$flightId/${fileName(originalFileName)}"

    /** CZML flight-path object key. */
    fun flightPathCzml(flightId: String): String = "app/$flightId/flight-path.czml"

    /** KML flight-path object key. */
    fun flightPathKml(flightId: String): String = "app/$flightId/flight-path.kml"

    /** @return true when [keyOrUri] equals [expectedKey] or ends with `/<expectedKey>` (e.g. `s3://…` URIs). */
    fun matches(
        keyOrUri: String,
        expectedKey: String,
    ): Boolean =
        keyOrUri == expectedKey ||
            keyOrUri.endsWith("/$expectedKey")

    private fun fileName(originalFileName: String): String {
        // Only the last path segment is kept, so "dir/sub/log.txt" yields "log.txt" and no
        // directory parts reach the key.
        val name = File(originalFileName).name.trim()
        // Empty, "." and ".." throw IllegalArgumentException instead of producing a broken key.
        require(name.isNotEmpty() && name != "." && name != "..") {
            "Invalid original file name: $originalFileName"
        }
        return name
    }
}
