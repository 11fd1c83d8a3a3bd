/*
 * Scans for flight records and imports them concurrently, returning the number of successful
 * imports. Each file gets its own async task gated by one shared semaphore; a failing file is
 * reported through the optional callback and counted as unsuccessful rather than cancelling the
 * others.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class ProcessDjiFlightLogImportUseCase @Inject constructor(
    private val storageAccess: DjiFlightRecordStorageAccessPort,
    private val scanDjiFlightRecords: ScanDjiFlightRecordsUseCase,
    private val importDetectedFlightLog: ImportDetectedFlightLogUseCase,
) {

    suspend operator fun invoke(
        triggerPath: String? = null,
        maxParallel: Int = MAX_PARALLEL_IMPORTS,
        onFileFailed: (suspend (logUri: String, error: Throwable) -> Unit)? = null,
    ): Int {
        // Returns 0 before any scan when all-files access is missing.
        if (!storageAccess.hasAllFilesAccess()) {
            return 0
        }

        val files = scanDjiFlightRecords(triggerPath)
        if (files.isEmpty()) return 0

        return coroutineScope {
            // Permits are clamped to 1..files.size: maxParallel 8 with 3 files gives 3, and 0
            // gives 1; files is non-empty here, so the upper bound is at least 1.
            val semaphore = Semaphore(maxParallel.coerceAtLeast(1).coerceAtMost(files.size))
            val results = files.map { file ->
                async {
                    semaphore.withPermit {
                        runCatching {
                            importDetectedFlightLog(file)
                        }.onFailure { error ->
                            onFileFailed?.invoke(file.absolutePath, error)
                        }.isSuccess
                    }
                }
            }.awaitAll()
            results.count { it }
        }
    }

    private companion object {
        const val MAX_PARALLEL_IMPORTS = 8
    }
}
