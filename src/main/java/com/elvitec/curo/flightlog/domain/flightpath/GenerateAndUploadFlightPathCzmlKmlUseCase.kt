package com.elvitec.curo.flightlog.domain.flightpath

import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase
import java.io.File
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Extracts the flight path from the frames JSON, lifts its heights to ellipsoid heights (HAE) and
 * writes `flight-path.czml` and `flight-path.kml` into [invoke]'s output folder, ready for upload.
 */
class GenerateAndUploadFlightPathCzmlKmlUseCase(
    private val extractFlightPathPoints: ExtractFlightPathPointsFromFramesJson,
    private val convertFlightPathPointsToHae: ConvertFlightPathPointsToHaeUseCase,
    private val createCzmlPath: CreateCzmlPath,
    private val createKmlPath: CreateKmlPath,
) {
    suspend operator fun invoke(
        framesJson: String,
        outputDir: File,
        flightId: String,
        start: Instant,
    ): GenerateFlightPathCzmlKmlOutcome {
        val points = extractFlightPathPoints.extract(framesJson, start)
        if (points.isEmpty()) return GenerateFlightPathCzmlKmlOutcome.NoPathPoints

        // Without a home elevation the heights stay relative to takeoff and the KML home is the
        // first point.
        val hae = convertFlightPathPointsToHae(framesJson, points, start)
        val home = hae.homeEllipsoid?.let {
            FlightPathPoint(start, it.longitude, it.latitude, it.ellipsoidHeightMeters)
        }
        val trackId = flightId
        val czml = createCzmlPath.create(hae.points, trackId)
        val kml = createKmlPath.create(hae.points, home)
        return withContext(Dispatchers.IO) {
            outputDir.mkdirs()
            val czmlFile = File(outputDir, CZML_FILE_NAME).apply { writeText(czml, Charsets.UTF_8) }
            val kmlFile = File(outputDir, KML_FILE_NAME).apply { writeText(kml, Charsets.UTF_8) }
            GenerateFlightPathCzmlKmlOutcome.LocalWritten(czmlFile.absolutePath, kmlFile.absolutePath, trackId)
        }
    }

    private companion object {
        const val CZML_FILE_NAME = "flight-path.czml"
        const val KML_FILE_NAME = "flight-path.kml"
    }
}
