/*
 * Records sync runs and the per-file items inside them through SyncRunDao, stamping each row with
 * the current wall-clock time. A caller starts a run to get its id, appends items under that id,
 * then finishes it, which also trims stored history to the newest KEEP_LAST_RUNS runs.
 * closeIncompleteRuns hands the DAO the current time for runs that were never finished.
 * observeRuns streams the same capped window of runs, mapped to domain objects.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao
import com.elvitec.curo.flightlog.core.database.entity.SyncRunEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunItemEntity
import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SyncHistoryRepositoryImpl @Inject constructor(
    private val syncRunDao: SyncRunDao
) : SyncHistoryRepository {

    /**
     * The id returned by the DAO insert is the run id that appendItem and finishRun expect; the
     * finish time stays null until finishRun.
     */
    override suspend fun startRun(trigger: SyncRunTrigger): Long =
        syncRunDao.insertRun(
            SyncRunEntity(
                startedAtEpochMs = System.currentTimeMillis(),
                finishedAtEpochMs = null,
                trigger = trigger.name
            )
        )

    override suspend fun appendItem(
        runId: Long,
        logId: String,
        filePath: String?,
        outcome: SyncRunItemOutcome,
        errorText: String?
    ) {
        syncRunDao.insertItem(
            SyncRunItemEntity(
                runId = runId,
                logId = logId,
                fileName = filePath.orEmpty().substringAfterLast('/').ifBlank { filePath.orEmpty() },
                filePath = filePath.orEmpty(),
                outcome = outcome.name,
                errorText = errorText,
                recordedAtEpochMs = System.currentTimeMillis()
            )
        )
    }

    override suspend fun finishRun(runId: Long) {
        syncRunDao.finishRun(runId, System.currentTimeMillis())
        pruneOldRuns()
    }

    override suspend fun closeIncompleteRuns() {
        syncRunDao.closeIncompleteRuns(System.currentTimeMillis())
    }

    override fun observeRuns(): Flow<List<SyncRun>> =
        syncRunDao.observeRunsWithItems(KEEP_LAST_RUNS).map { runs -> runs.map { it.toDomain() } }

    /** Keeps only the latest [KEEP_LAST_RUNS] runs and deletes the rest. */
    private suspend fun pruneOldRuns() {
        val keep = syncRunDao.latestRunIds(KEEP_LAST_RUNS)
        // An empty id list is skipped, so deleteRunsNotIn is never called with an empty keep set.
        if (keep.isNotEmpty()) syncRunDao.deleteRunsNotIn(keep)
    }

    companion object {
        const val KEEP_LAST_RUNS = 50
    }
}
