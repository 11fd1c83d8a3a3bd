/*
 * startRun returns a Long run id that appendItem and finishRun take to attach per-log outcomes and
 * then close the run, so startRun has to come first. closeIncompleteRuns deals with runs left
 * open, and observeRuns streams the run list.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import kotlinx.coroutines.flow.Flow

interface SyncHistoryRepository {
    suspend fun startRun(trigger: SyncRunTrigger): Long
    suspend fun appendItem(
        runId: Long,
        logId: String,
        filePath: String?,
        outcome: SyncRunItemOutcome,
        errorText: String?
    )
    suspend fun finishRun(runId: Long)
    suspend fun closeIncompleteRuns()
    fun observeRuns(): Flow<List<SyncRun>>
}
