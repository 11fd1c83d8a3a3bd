/*
 * Tests FlightLogRepositoryImpl against an in-memory Room database that is built fresh for each
 * test and closed afterwards, so no rows carry over between tests. Each test inserts logs through
 * upsertDetectedLog and changes them through the repository's update calls. It then reads them
 * back by id, by file path or through the observeLogs flow. The checks cover path lookup, stored
 * parse results and how the status and sync-error columns change.
 */
package com.elvitec.curo.flightlog.data.repo

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FlightLogRepositoryImplTest {
    private lateinit var db: CuroDatabase
    private lateinit var repo: FlightLogRepositoryImpl

    @Before
    fun setUp() {
        // inMemoryDatabaseBuilder keeps the data only in memory, and tearDown closes it, so each
        // test starts with empty tables.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), CuroDatabase::class.java).build()
        repo = FlightLogRepositoryImpl(db.flightLogDao())
    }

    @After
    fun tearDown() = db.close()

    /**
     * Every test log has the same detection instant and pilot id. Only the id, path and status
     * vary, and the status defaults to QUEUED.
     */
    private fun log(id: String, path: String, status: FlightLogStatus = FlightLogStatus.QUEUED) =
        FlightLogItem(id, path, Instant.ofEpochMilli(1_000), status, pilotId = "pilot-1")

    @Test
    fun detectedLogWithParseCacheIsFoundUnderAStorageAlias() = runBlocking {
        repo.upsertDetectedLog(log("a", "/storage/emulated/0/DJI/FlightRecord/a.txt"))
        // Stores parse results on row "a". The assertions below read back two of them, the start
        // epoch 2000 and the serial SN1.
        repo.updateParseCache("a", "/cache/a.json", "fp", 5L, 10L, 2_000L, null, 12.5, "Mavic", "SN1")

        // The lookup uses the /sdcard form of a path that was stored under /storage/emulated/0, so
        // the repository is expected to treat the two prefixes as the same file.
        val found = repo.findByFilePath("/sdcard/DJI/FlightRecord/a.txt")
        assertEquals("a", found?.id)
        assertEquals(2_000L, found?.parseStartEpochMs)
        assertEquals("SN1", found?.parseDroneSerial)
        // observeLogs emits the one stored log.
        assertEquals(listOf("a"), repo.observeLogs().first().map { it.id })
        // A different file name under the same prefix must not match, so the alias match is not a
        // bare prefix match.
        assertNull(repo.findByFilePath("/storage/emulated/0/DJI/FlightRecord/b.txt"))
    }

    @Test
    fun statusUpdatesWriteTheStatusColumnAndSyncError() = runBlocking {
        repo.upsertDetectedLog(log("a", "/p/a.txt", FlightLogStatus.UPLOADING))
        repo.upsertDetectedLog(log("b", "/p/b.txt", FlightLogStatus.UPLOADING))
        repo.upsertDetectedLog(log("c", "/p/c.txt", FlightLogStatus.UPLOADED))

        // Only the two UPLOADING rows are reset, so the returned count is 2 and they become
        // QUEUED. The UPLOADED row "c" keeps its status.
        assertEquals(2, repo.recoverOrphanedUploadingLogs())
        assertEquals(FlightLogStatus.QUEUED, repo.getFlightLogById("b")?.status)
        assertEquals(FlightLogStatus.UPLOADED, repo.getFlightLogById("c")?.status)

        // An 800-character message is stored cut to 500 characters, as the length assertion below
        // expects, and the row becomes FAILED.
        repo.markSyncFailed("a", "x".repeat(800))
        val failed = repo.getFlightLogById("a")
        assertEquals(FlightLogStatus.FAILED, failed?.status)
        assertEquals(500, failed?.syncErrorMessage?.length)

        // Moving the row back to QUEUED is expected to clear the stored sync error.
        repo.markStatus("a", FlightLogStatus.QUEUED)
        assertNull(repo.getFlightLogById("a")?.syncErrorMessage)
    }
}
