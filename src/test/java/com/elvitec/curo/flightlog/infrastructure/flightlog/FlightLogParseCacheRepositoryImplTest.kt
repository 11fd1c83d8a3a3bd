/*
 * Parses flight record files through FlightLogParseCacheRepositoryImpl. It is wired to an
 * in-memory Room database, the flight log repository, and the parser built from the native bridge
 * and the keychain store. Each test writes a record into filesDir, registers it as a detected
 * QUEUED log for pilot-1, then calls ensureParsed. It checks both the returned outcome and the
 * fields written back to the log's row. The sample record parses into frames with known metrics,
 * while a record without a GPS fix is skipped and marked.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.StubServers
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl
import com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl
import com.elvitec.curo.flightlog.data.repo.FlightLogRepositoryImpl
import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson
import com.elvitec.curo.flightlog.domain.flightlog.FramesJsonFlightAnalytics
import com.elvitec.curo.flightlog.domain.model.FlightLogEnsureParsedOutcome
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Flight records parsed through the native bridge (stubs/ libdji_log_bridge) into the parse cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlightLogParseCacheRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The sample is read when the test object is built, so the file must exist under
     * StubServers.root for any test here to run.
     */
    private val sample = File(StubServers.root, "data/DJIFlightRecord_sample.txt").readText()
    private lateinit var db: CuroDatabase
    private lateinit var logs: FlightLogRepositoryImpl
    private lateinit var repo: FlightLogParseCacheRepositoryImpl

    @Before
    fun setUp() {
        StubServers.ensureStarted()
        // Each test gets a new in-memory database, which tearDown closes.
        db = Room.inMemoryDatabaseBuilder(context, CuroDatabase::class.java).build()
        logs = FlightLogRepositoryImpl(db.flightLogDao())
        repo = FlightLogParseCacheRepositoryImpl(
            context,
            logs,
            ParseDjiFlightLogToFramesJson(DjiFlightLogNativeBridgeImpl(), DjiFlightLogKeychainStoreImpl(context)),
        )
    }

    @After
    fun tearDown() = db.close()

    /**
     * runBlocking is needed because upsertDetectedLog suspends. The same name is used for the file
     * and as the item's first argument.
     */
    private fun detected(name: String, text: String): FlightLogItem = runBlocking {
        val file = File(context.filesDir, name).apply { writeText(text) }
        FlightLogItem(name, file.path, Instant.now(), FlightLogStatus.QUEUED, pilotId = "pilot-1")
            .also { logs.upsertDetectedLog(it) }
    }

    @Test
    fun flightRecordIsParsedThroughTheNativeBridgeIntoTheCache() = runBlocking {
        val log = detected("DJIFlightRecord_sample.txt", sample)

        // The cast throws ClassCastException if parsing returns any outcome other than Ready.
        val ready = repo.ensureParsed(log) as FlightLogEnsureParsedOutcome.Ready
        // The metrics are recomputed from the cached frames JSON rather than read from the row.
        val metrics = FramesJsonFlightAnalytics.parseMetrics(repo.loadFramesJson(ready.cache))
        // The start latitude must match within 1e-6 degrees, and the maximum altitude above
        // takeoff within 0.01 m.
        assertEquals(-27.470521, metrics.startLat, 1e-6)
        assertEquals(40.0, metrics.maxAltitudeAboveTakeoffMeters, 0.01)
        // ensureParsed also writes the parse start, duration, drone serial and thumbnail path onto
        // the log's row.
        val row = logs.getFlightLogById(log.id)!!
        assertEquals(Instant.parse("2025-03-14T01:02:03Z").toEpochMilli(), row.parseStartEpochMs)
        assertEquals(60.0, row.parseDurationSeconds!!, 0.01)
        assertEquals("1ZNBJ7R0030K2X", row.parseDroneSerial)
        // The thumbnail file must exist and must not be empty.
        assertTrue(File(row.parseThumbnailPath!!).length() > 0)
    }

    @Test
    fun recordWithoutGpsFixIsSkippedAndMarked() = runBlocking {
        val log = detected("c.txt", StubServers.sampleFlightRecordWithoutGpsFix())

        assertEquals(FlightLogEnsureParsedOutcome.SkippedNoGps("c.txt"), repo.ensureParsed(log))
        // The skip is also saved on the row as the SKIPPED_NO_GPS status.
        assertEquals(FlightLogStatus.SKIPPED_NO_GPS, logs.getFlightLogById(log.id)?.status)
    }
}
