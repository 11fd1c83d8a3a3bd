package com.elvitec.curo.flightlog.data.flightlog

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import android.os.Looper
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.StubServers
import com.elvitec.curo.flightlog.data.elevation.FlightLogEllipsoidHeightRepository
import com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl
import com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogParseOutcome
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncPostResult
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogInput
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase
import com.elvitec.curo.flightlog.infrastructure.device.AndroidAppSyncClientInfoProvider
import com.elvitec.curo.flightlog.infrastructure.flightlog.DecryptedFlightArtifactsGatewayImpl
import com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader
import com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * One flight log synced through the app's network classes to the stand-in backend (stubs/): S3
 * uploads, the signed AppSync POST and its duplicate answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlightLogSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a fresh instance for each test, so each test that reaches the graph fetches the
     * remote config and signs in once.
     */
    private val graph by lazy { AppGraph().apply { fetchRemoteConfig(); signIn() } }
    /**
     * Two Retrofit instances: the default one serves the flight-logs API that the poster calls,
     * and one on the base URL derived from the sync URL serves the elevation API used to convert
     * path heights.
     */
    private val sync by lazy {
        val retrofit = AppModule.provideRetrofit(graph.okHttp)
        val flightLogRetrofit =
            AppModule.provideFlightLogRetrofit(AppModule.provideFlightLogApiBaseUrl(AppModule.provideFlightLogSyncUrl()), graph.okHttp)
        SyncParsedFlightLogToBackendUseCase(
            AppModule.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(
                AppModule.provideExtractFlightPathPointsFromFramesJson(),
                ConvertFlightPathPointsToHaeUseCase(
                    AppModule.provideExtractHomeLocationFromFramesJson(),
                    FlightLogEllipsoidHeightRepository(AppModule.provideElevationApi(flightLogRetrofit)),
                ),
                AppModule.provideCreateCzmlPath(),
                AppModule.provideCreateKmlPath(),
            ),
            DecryptedFlightArtifactsGatewayImpl(S3DecryptedLogUploader(context, graph.remoteConfig), UploadedDecryptedLogStore(context)),
            AppSyncFlightLogPosterImpl(FlightLogsUploadService(AppModule.provideFlightLogsApi(retrofit), AppModule.provideFlightLogSyncUrl())),
            AndroidAppSyncClientInfoProvider(),
        )
    }
    // A file name of its own gives this test's flight its own id on the shared stand-in server.
    private val raw = File(context.filesDir, "DJIFlightRecord_sync-test.txt")
        .apply { writeBytes(File(StubServers.root, "data/DJIFlightRecord_sample.txt").readBytes()) }

    /**
     * The cast to Success makes a parse failure throw here rather than reach the sync.
     */
    private fun input(pilotToken: String? = null): SyncParsedFlightLogInput {
        val parse = AppModule.provideParseDjiFlightLogToFramesJson(DjiFlightLogNativeBridgeImpl(), DjiFlightLogKeychainStoreImpl(context))
        val frames = runBlocking { parse(raw.readBytes(), null) } as DjiFlightLogParseOutcome.Success
        return SyncParsedFlightLogInput(
            frames.framesJson, "sample-fingerprint", null, File(context.filesDir, "exports").path, raw.path,
            "Alex Morgan", "alex.morgan@pilots.example", raw.name, pilotToken,
        )
    }

    /** Runs [block] on a worker while the main looper turns: S3 transfer callbacks arrive on it. */
    private fun <T> offMain(block: suspend () -> T): T {
        // runCatching keeps a failure of the block, so getOrThrow rethrows it on the test thread
        // instead of losing it on the worker.
        var result: Result<T>? = null
        val worker = Thread { result = runCatching { runBlocking { block() } } }.apply { start() }
        // The main looper is idled every 10 ms until the worker ends, so callbacks posted there
        // run while the worker waits on them. Running the block on the main thread would block the
        // looper those callbacks need.
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!.getOrThrow()
    }

    @Test
    fun syncUploadsTheLogFilesAndPostsTheFlightOnlyOnce() {
        val (useCase, input) = sync to input()
        assertEquals(AppSyncPostResult.Success, offMain { useCase(input) })
        val rawKey = File(StubServers.root, "target/store/flights").listFiles()!!
            .map { JSONObject(it.readText()).getJSONObject("flight").getString("raw_log_s3_path") }
            .single { it.endsWith(raw.name) }
        // The uploaded raw object must match the local file byte for byte.
        assertArrayEquals(raw.readBytes(), File(StubServers.root, "target/store/s3/curo-flight-logs/$rawKey").readBytes())
        // Posting the same input again gets the duplicate answer instead of a second flight.
        assertEquals(AppSyncPostResult.AlreadySynced, offMain { useCase(input) })
    }

    @Test
    fun rejectedPilotTokenFailsTheSyncInsteadOfUsingTheSessionToken() {
        val (useCase, input) = sync to input(pilotToken = "expired-pilot-token")
        val result = offMain { useCase(input) }
        assertEquals(401, (result as AppSyncPostResult.Failure).httpCode)
    }

    @Test
    fun aPostThatCannotReachTheServerFailsInsteadOfCountingAsSynced() {
        // Nothing listens on port 4090 of the backend's host, so the connection is refused.
        val url = AppModule.provideFlightLogSyncUrl().toHttpUrl().newBuilder().port(4090).build().toString()
        // The service is built directly on the port-4090 URL, without the rest of the sync use
        // case.
        val service = FlightLogsUploadService(AppModule.provideFlightLogsApi(AppModule.provideRetrofit(graph.okHttp)), url)
        val result = runBlocking { service.createFlightLog(mapOf("source_flight_id" to raw.name)) }
        // A refused connection has no HTTP status, so the Failure carries 0.
        assertEquals(0, (result as AppSyncPostResult.Failure).httpCode)
    }
}
