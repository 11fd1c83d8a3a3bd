/*
 * Runs GenerateAndUploadFlightPathCzmlKmlUseCase over hand-built frame JSON with the real path
 * extraction, height conversion and CZML/KML writers. The one replacement is the elevation lookup,
 * which returns a fixed ground ellipsoid height of 450 m. Frames become path points, and each
 * point's height becomes 450 plus the frame's height. The use case then writes a CZML file and a
 * KML file into the output directory. Frames with no usable position give NoPathPoints and leave
 * the directory empty.
 */
package com.elvitec.curo.flightlog.domain.flightpath

import android.app.Application
import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson
import com.elvitec.curo.flightlog.domain.model.EllipsoidHomeResult
import com.elvitec.curo.flightlog.domain.repo.EllipsoidHeightRepository
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase
import java.io.File
import java.nio.file.Files
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GenerateAndUploadFlightPathCzmlKmlUseCaseTest {
    /** Ellipsoid height of the ground at home, as the elevation service would answer it. */
    private val groundHae = object : EllipsoidHeightRepository {
        // Answers every location with 450 m, so each expected height is 450 plus that frame's
        // height.
        override suspend fun getGroundElevation(latitude: Double, longitude: Double) =
            EllipsoidHomeResult(latitude, longitude, 450.0)
    }

    private val useCase = GenerateAndUploadFlightPathCzmlKmlUseCase(
        ExtractFlightPathPointsFromFramesJson(),
        ConvertFlightPathPointsToHaeUseCase(ExtractHomeLocationFromFramesJson(), groundHae),
        CreateCzmlPath(),
        CreateKmlPath(),
    )
    private val start = Instant.parse("2024-05-17T12:03:27Z")
    /**
     * JUnit makes a new instance per test, so each test gets its own temporary directory. The
     * empty-directory check in the second test therefore sees only its own output.
     */
    private val outDir: File = Files.createTempDirectory("czml").toFile()

    /**
     * Builds one frame with an osd block. For the home frame it adds a home block at the same
     * position, marked isHomeRecord.
     */
    private fun frame(lat: Double, lon: Double, height: Double, flyTime: Double, home: Boolean = false) =
        """{"osd":{"latitude":$lat,"longitude":$lon,"height":$height,"flyTime":$flyTime}""" +
            (if (home) ""","home":{"latitude":$lat,"longitude":$lon,"altitude":0,"isHomeRecord":true}""" else "") + "}"

    @Test
    fun framesGiveThePathPointsAndTheirCzmlAndKmlFiles() = runBlocking {
        val frames = listOf(
            frame(47.0, 8.0, 0.0, 0.0, home = true),
            frame(47.0001, 8.0001, 10.0, 1.0),
            frame(47.0002, 8.0002, 20.0, 2.5),
        ).joinToString(",", "[", "]")

        // The start instant becomes the CZML epoch, and the track id is returned in the outcome.
        val outcome = useCase(frames, outDir, "flight-1", start) as GenerateFlightPathCzmlKmlOutcome.LocalWritten

        assertEquals("flight-1", outcome.trackId)
        val czml = JSONArray(File(outcome.czmlPath).readText())
        assertEquals("document", czml.getJSONObject(0).getString("id"))
        // Entry 0 is the document packet and entry 1 the path packet, whose position holds the
        // samples.
        val position = czml.getJSONObject(1).getJSONObject("position")
        assertEquals(start.toString(), position.getString("epoch"))
        val samples = position.getJSONArray("cartographicDegrees")
        // time, longitude, latitude, height (HAE: ground 450 m + height above takeoff) per point
        val expected = listOf(0.0, 8.0, 47.0, 450.0, 1.0, 8.0001, 47.0001, 460.0, 2.5, 8.0002, 47.0002, 470.0)
        assertEquals(expected, List(samples.length()) { samples.getDouble(it) })

        val kml = File(outcome.kmlPath).readText()
        // The KML lists longitude,latitude,height triples separated by spaces, in the same order
        // as the CZML samples.
        assertTrue(kml.contains("<coordinates>8.0,47.0,450.0 8.0001,47.0001,460.0 8.0002,47.0002,470.0</coordinates>"))
        assertTrue(kml.contains("HAE: 450m"))
    }

    @Test
    fun framesWithoutAValidPositionWriteNothing() = runBlocking {
        // One frame sits at 0,0 and the other has latitude 91, outside the ±90 range, so neither
        // yields a path point.
        val frames = listOf(frame(0.0, 0.0, 10.0, 1.0), frame(91.0, 8.0, 10.0, 2.0)).joinToString(",", "[", "]")

        assertEquals(GenerateFlightPathCzmlKmlOutcome.NoPathPoints, useCase(frames, outDir, "flight-2", start))
        assertEquals(0, outDir.listFiles()!!.size)
    }
}
