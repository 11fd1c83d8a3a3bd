/*
 * Records a sync run's history by delegating each call to the repository: start opens a run and
 * returns its id, which recordItem and finish take to attach item outcomes to that run and to
 * close it.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository
import javax.inject.Inject

class RecordSyncHistoryUseCase @Inject constructor(
    private val repository: SyncHistoryRepository,
) {
    suspend fun start(trigger: SyncRunTrigger): Long {
        return repository.startRun(trigger)
    }

    /**
     * errorText defaults to null, so callers may leave it out.
     */
    suspend fun recordItem(
        runId: Long,
        logId: String,
        filePath: String,
        outcome: SyncRunItemOutcome,
        errorText: String? = null,
    ) {
        repository.appendItem(
            runId,
            logId,
            filePath,
            outcome,
            errorText,
        )
    }

    suspend fun finish(runId: Long) {
        repository.finishRun(runId)
    }

    suspend fun closeIncomplete() {
        repository.closeIncompleteRuns()
    }
}
