/*
 * Passes the sync history repository's flow of SyncRun lists through unchanged, with an injectable
 * constructor.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ObserveSyncHistoryUseCase @Inject constructor(
    private val repository: SyncHistoryRepository,
) {
    operator fun invoke(): Flow<List<SyncRun>> = repository.observeRuns()
}
