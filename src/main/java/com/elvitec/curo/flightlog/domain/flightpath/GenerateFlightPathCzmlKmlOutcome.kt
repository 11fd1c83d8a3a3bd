package com.elvitec.curo.flightlog.domain.flightpath

/** Result of writing a flight's CZML and KML path files. */
sealed class GenerateFlightPathCzmlKmlOutcome {
    /** Both files were written; [trackId] names the path in the CZML and in the backend record. */
    data class LocalWritten(
        val czmlPath: String,
        val kmlPath: String,
        val trackId: String,
    ) : GenerateFlightPathCzmlKmlOutcome()

    /** The frames held no valid position, so no path could be drawn and nothing was written. */
    data object NoPathPoints : GenerateFlightPathCzmlKmlOutcome()
}
