/*
 * Room access to sync runs and their item rows. Runs and items are inserted separately, and
 * finishRun then sets a run's final status from failedCount. observeRunsWithItems streams recent
 * runs together with their items. latestRunIds gives the ids that deleteRunsNotIn keeps, so only
 * the newest runs remain.
 */
package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.elvitec.curo.flightlog.core.database.entity.SyncRunEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunItemEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunWithItems
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncRunDao {
    @Insert
    suspend fun insertRun(entity: SyncRunEntity): Long

    @Insert
    suspend fun insertItem(entity: SyncRunItemEntity): Long

    /**
     * Marks every run that has no finish time as ERROR and keeps its existing message, or sets
     * 'Interrupted' when there is none.
     */
    @Query("UPDATE sync_runs SET status = 'ERROR', finishedAtEpochMs = :finishedAtEpochMs, errorMessage = COALESCE(errorMessage, 'Interrupted') WHERE finishedAtEpochMs IS NULL")
    suspend fun closeIncompleteRuns(finishedAtEpochMs: Long)

    @Transaction
    @Query("SELECT * FROM sync_runs ORDER BY startedAtEpochMs DESC LIMIT :limit")
    fun observeRunsWithItems(limit: Int): Flow<List<SyncRunWithItems>>

    @Query("SELECT * FROM sync_runs WHERE id = :runId")
    suspend fun getRun(runId: Long): SyncRunEntity?

    @Query("SELECT * FROM sync_run_items WHERE syncRunId = :runId ORDER BY importedAtEpochMs DESC")
    suspend fun itemsForRun(runId: Long): List<SyncRunItemEntity>

    /**
     * A run with failedCount 2 becomes ERROR and keeps its message, or gets 'Sync failed' if the
     * message is empty. A run with failedCount 0 becomes SUCCESS and its message is cleared.
     */
    @Query("UPDATE sync_runs SET finishedAtEpochMs = :finishedAtEpochMs, status = CASE WHEN failedCount > 0 THEN 'ERROR' ELSE 'SUCCESS' END, errorMessage = CASE WHEN failedCount > 0 THEN CASE WHEN errorMessage IS NOT NULL AND errorMessage != '' THEN errorMessage ELSE 'Sync failed' END ELSE NULL END WHERE id = :runId")
    suspend fun finishRun(
        runId: Long,
        finishedAtEpochMs: Long,
    )

    @Query("SELECT id FROM sync_runs ORDER BY startedAtEpochMs DESC LIMIT :limit")
    suspend fun latestRunIds(limit: Int): List<Long>

    @Query("DELETE FROM sync_runs WHERE id NOT IN (:keepIds)")
    suspend fun deleteRunsNotIn(keepIds: List<Long>)
}
