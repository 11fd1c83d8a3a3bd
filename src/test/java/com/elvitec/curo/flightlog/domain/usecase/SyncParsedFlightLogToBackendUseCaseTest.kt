/*
 * Runs SyncParsedFlightLogToBackendUseCase with the real flight-path generator, a gateway that
 * records uploads, a poster that collects payloads and fixed client info. One call is expected to
 * use a single flight id throughout. Under that id it uploads the raw log, then the frames JSON,
 * then the CZML and KML path files, and posts one payload holding their keys. A blank pilot name,
 * a missing raw log file or frames with no start position must throw before anything is uploaded
 * or posted.
 */
package com.elvitec.curo.flightlog.domain.usecase

import android.app.Application
import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfo
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightLogPoster
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncS3Keys
import com.elvitec.curo.flightlog.domain.flightlog.DecryptedFlightArtifactsGateway
import com.elvitec.curo.flightlog.domain.flightlog.FlightArtifactUploadResult
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase
import com.elvitec.curo.flightlog.domain.model.EllipsoidHomeResult
import com.elvitec.curo.flightlog.domain.repo.EllipsoidHeightRepository
import java.io.File
import java.nio.file.Files
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncParsedFlightLogToBackendUseCaseTest {
    /** Records each upload as "kind flightId file" and answers with the backend's key for it. */
    private class RecordingGateway : DecryptedFlightArtifactsGateway {
        val uploads = mutableListOf<String>()
        /**
         * Ignores the fingerprint and always creates a new id, so each sync call gets a fresh
         * flight id.
         */
        override fun getOrCreateFlightId(fingerprint: String, createNewId: () -> String) = createNewId()
        override suspend fun ensureDecryptedLogJsonUploaded(
            fingerprint: String, localFilePath: String, flightId: String, originalFileName: String,
            onProgress: ((Float) -> Unit)?,
        ): FlightArtifactUploadResult {
            // Records only the local file's name, so the assertion checks which local file the use
            // case produced. The returned key comes from AppSyncS3Keys for the flight id and
            // original name.
            uploads += "json $flightId ${File(localFilePath).name}"
            val key = AppSyncS3Keys.decryptedLog(flightId, originalFileName)
            return FlightArtifactUploadResult(key, "s3://b/$key")
        }
        override suspend fun ensureRawLogTxtUploaded(
            fingerprint: String, localFilePath: String, flightId: String, originalFileName: String,
            onProgress: ((Float) -> Unit)?,
        ): FlightArtifactUploadResult {
            uploads += "txt $flightId ${File(localFilePath).name}"
            val key = AppSyncS3Keys.rawLog(flightId, originalFileName)
            return FlightArtifactUploadResult(key, "s3://b/$key")
        }
        override suspend fun uploadFlightPathCzml(localPath: String, flightId: String, onProgress: ((Float) -> Unit)?): String {
            uploads += "czml $flightId ${File(localPath).name}"
            return AppSyncS3Keys.flightPathCzml(flightId)
        }
        override suspend fun uploadFlightPathKml(localPath: String, flightId: String, onProgress: ((Float) -> Unit)?): String {
            uploads += "kml $flightId ${File(localPath).name}"
            return AppSyncS3Keys.flightPathKml(flightId)
        }
    }

    private val gateway = RecordingGateway()
    /**
     * Holds every payload given to the poster, in call order. The bearer token is ignored.
     */
    private val posted = mutableListOf<Map<String, Any?>>()
    private val useCase = SyncParsedFlightLogToBackendUseCase(
        GenerateAndUploadFlightPathCzmlKmlUseCase(
            ExtractFlightPathPointsFromFramesJson(),
            ConvertFlightPathPointsToHaeUseCase(
                ExtractHomeLocationFromFramesJson(),
                object : EllipsoidHeightRepository {
                    override suspend fun getGroundElevation(latitude: Double, longitude: Double) =
                        EllipsoidHomeResult(latitude, longitude, 450.0)
                },
            ),
            CreateCzmlPath(),
            CreateKmlPath(),
        ),
        gateway,
        object : AppSyncFlightLogPoster {
            override suspend fun postFlightLog(payload: Map<String, Any?>, bearerToken: String?): AppSyncPostResult {
                posted += payload
                return AppSyncPostResult.Success
            }
        },
        { AppSyncClientInfo("1.0", 1, "rc", "DJI", "RC Pro", "10", 29) },
    )
    private val dir: File = Files.createTempDirectory("sync").toFile()
    /**
     * The raw log name follows the flight record pattern, and the file exists with content,
     * because the use case rejects a raw log path whose file is missing.
     */
    private val rawLog = File(dir, "DJIFlightRecord_2024-05-17_[14-03-27].txt").apply { writeText("raw") }
    /**
     * The first frame is the home record at height 0, and the second is 12 m up at 2 s, so a path
     * and a start location can be derived.
     */
    private val framesWithPath =
        """[{"osd":{"latitude":47.0,"longitude":8.0,"height":0,"flyTime":0},"home":{"latitude":47.0,"longitude":8.0,"isHomeRecord":true}},""" +
            """{"osd":{"latitude":47.0001,"longitude":8.0001,"height":12,"flyTime":2}}]"""

    /**
     * The defaults describe a valid sync. The failure test overrides one argument at a time.
     */
    private fun input(frames: String = framesWithPath, pilot: String = "Ann Pilot", raw: File = rawLog) =
        SyncParsedFlightLogInput(
            framesJson = frames,
            contentFingerprint = "fp-1",
            extractedStartEpochMsOverride = Instant.parse("2024-05-17T12:03:27Z").toEpochMilli(),
            exportsRootAbsolutePath = File(dir, "exports").absolutePath,
            rawLogFilePath = raw.absolutePath,
            pilotName = pilot,
            sourceFileName = rawLog.name,
        )

    @Test
    fun syncUploadsLogsAndPathFilesUnderOneFlightIdAndPostsTheirKeys() = runBlocking {
        assertEquals(AppSyncPostResult.Success, useCase(input()))

        // The flight id is the second field of the first recorded upload. The list below then
        // requires that same id in every upload.
        val flightId = gateway.uploads.first().split(" ")[1]
        // Uploads run in this order: raw text, frames JSON named after the flight id, CZML, then
        // KML.
        assertEquals(
            listOf(
                "txt $flightId ${rawLog.name}",
                "json $flightId ${flightId}_frames.json",
                "czml $flightId flight-path.czml",
                "kml $flightId flight-path.kml",
            ),
            gateway.uploads,
        )
        // The payload nests the flight fields under "flight". The cast is unchecked because the
        // payload map's values are typed Any?.
        @Suppress("UNCHECKED_CAST")
        val flight = posted.single()["flight"] as Map<String, Any?>
        assertEquals(flightId, flight["source_track_id"])
        // Keys are "app/", the flight id and the file name, matching what the gateway returned for
        // each upload.
        assertEquals("app/$flightId/flight-path.czml", flight["czml_s3_path"])
        assertEquals("app/$flightId/${rawLog.name}", flight["raw_log_s3_path"])
        // The start override of 12:03:27 UTC is formatted at a +10:00 offset, so it reads 22:03:27
        // with milliseconds.
        assertEquals("2024-05-17T22:03:27.000+10:00", flight["start_time"])
        // The KML is also kept locally under exports/<flightId> inside the directory given as
        // exportsRootAbsolutePath.
        assertTrue(File(dir, "exports/$flightId/flight-path.kml").isFile)
    }

    @Test
    fun syncRefusesAMissingPilotRawLogOrStartLocationBeforeUploadingAnything() {
        // A pilot name of only spaces counts as missing and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { useCase(input(pilot = "  ")) } }
        assertThrows(IllegalArgumentException::class.java) {
            // A raw log path whose file does not exist also throws IllegalArgumentException.
            runBlocking { useCase(input(raw = File(dir, "gone.txt"))) }
        }
        // A single frame at 0,0 gives no start location, which throws IllegalStateException
        // instead.
        val noGps = """[{"osd":{"latitude":0,"longitude":0,"height":5,"flyTime":1}}]"""
        assertThrows(IllegalStateException::class.java) { runBlocking { useCase(input(frames = noGps)) } }
        // All three cases fail before the gateway or the poster is called, so both records stay
        // empty.
        assertEquals(emptyList<String>(), gateway.uploads)
        assertEquals(0, posted.size)
    }
}
