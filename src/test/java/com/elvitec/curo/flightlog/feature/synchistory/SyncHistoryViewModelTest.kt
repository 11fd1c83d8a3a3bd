/*
 * Writes sync runs through RecordSyncHistoryUseCase into the run DAO of an AppGraph database, then
 * reads them back through SyncHistoryViewModel. The view model's runs flow is collected from
 * construction so it tracks the database. awaitRuns then pumps the main looper until the expected
 * number of runs appears. The tests cover a finished run's items and counts, trimming to the
 * newest fifty when a run finishes, and closing runs left open.
 */
package com.elvitec.curo.flightlog.feature.synchistory

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.elvitec.curo.flightlog.AppGraph
import com.elvitec.curo.flightlog.data.repo.SyncHistoryRepositoryImpl
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.usecase.ObserveSyncHistoryUseCase
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs recorded by the sync jobs show in the history with their items and errors. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncHistoryViewModelTest {
    private val dao = AppGraph().db.syncRunDao()
    private val repo = SyncHistoryRepositoryImpl(dao)
    private val record = RecordSyncHistoryUseCase(repo)
    /**
     * The collector launched in viewModelScope gives runs a subscriber, so its value follows the
     * rows the tests write.
     */
    private val vm = SyncHistoryViewModel(ObserveSyncHistoryUseCase(repo)).also { vm -> vm.viewModelScope.launch { vm.runs.collect {} } }

    /**
     * awaitRuns makes up to 200 tries about 10 ms apart, roughly two seconds in all.
     * firstNotNullOf throws NoSuchElementException if the count is never reached.
     */
    private fun awaitRuns(count: Int) = (1..200).firstNotNullOf {
        shadowOf(Looper.getMainLooper()).idle()
        // When the size does not match, null.also sleeps and then yields null, so firstNotNullOf
        // moves on to the next try.
        vm.runs.value.takeIf { it.size == count } ?: null.also { Thread.sleep(10) }
    }

    @Test
    fun finishedRunShowsItsItemsAndErrors() = runBlocking {
        val id = record.start(SyncRunTrigger.USER)
        record.recordItem(id, "dji_1", "/sdcard/DJI/a.txt", SyncRunItemOutcome.SUCCESS)
        record.recordItem(id, "dji_2", "/sdcard/DJI/b.txt", SyncRunItemOutcome.FAILED, "HTTP 500")
        record.finish(id)
        val run = awaitRuns(1).single()
        assertEquals(SyncRunTrigger.USER, run.trigger)
        assertNotNull(run.finishedAtEpochMs)
        // Only the file name of each path is shown, and the successful item carries no error text.
        assertEquals(listOf("a.txt" to null, "b.txt" to "HTTP 500"), run.items.map { it.fileName to it.errorText })
        // One success and one failure give a syncedCount of 1.
        assertEquals(1, run.syncedCount)
    }

    @Test
    fun finishingARunKeepsOnlyTheLatestFifty() = runBlocking {
        // Fifty-one runs are started and left open, then a fifty-second run is started and
        // finished.
        repeat(51) { record.start(SyncRunTrigger.AUTO) }
        record.finish(record.start(SyncRunTrigger.SINGLE))
        // The limit of 100 is above 50, so any run the trim failed to delete would show up in the
        // count.
        assertEquals(50, dao.latestRunIds(100).size)
    }

    @Test
    fun runsCutOffByProcessDeathAreClosed() = runBlocking {
        record.start(SyncRunTrigger.AUTO)
        // closeIncomplete gives the still-open run a finish time, as it would for a run cut off
        // when the process ended.
        record.closeIncomplete()
        assertNotNull(awaitRuns(1).single().finishedAtEpochMs)
    }
}
