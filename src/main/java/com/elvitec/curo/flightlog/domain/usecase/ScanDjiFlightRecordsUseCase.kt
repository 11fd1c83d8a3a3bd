/*
 * Chooses the DJI flight record files that need importing, which is nothing without all-files
 * access, only the trigger file when a non-blank path is given, and otherwise every listed file
 * that passes the same checks.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordFile
import com.elvitec.curo.flightlog.domain.model.isEligibleForSync
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository

import javax.inject.Inject

class ScanDjiFlightRecordsUseCase @Inject constructor(
    private val storageAccess: DjiFlightRecordStorageAccessPort,
    private val scanner: DjiFlightRecordScannerPort,
    private val flightLogRepository: FlightLogRepository,
) {
    suspend operator fun invoke(triggerPath: String? = null): List<DjiFlightRecordFile> {
        if (!storageAccess.hasAllFilesAccess()) return emptyList()
        if (triggerPath != null && triggerPath.isNotBlank()) {
            val file = scanner.readFileMetadata(triggerPath) ?: return emptyList()
            return if (shouldImport(file)) listOf(file) else emptyList()
        }
        return scanner.listFlightRecordFiles().filter { shouldImport(it) }
    }

    /**
     * The && runs the repository lookup only for files whose write has settled.
     */
    private suspend fun shouldImport(file: DjiFlightRecordFile): Boolean =
        file.isWriteSettled() && needsImport(file)

    private suspend fun needsImport(file: DjiFlightRecordFile): Boolean {
        val local = flightLogRepository.findByFilePath(file.absolutePath) ?: return true
        // An existing entry that lacks either stored source value counts as already imported, so
        // it is skipped.
        val lastModified = local.parseSourceLastModified ?: return false
        val fileSize = local.parseSourceFileSize ?: return false
        // Entries whose status is eligible for sync are checked against both stored values, while
        // all others are checked against the stored size only.
        return if (local.status.isEligibleForSync()) {
            !file.matchesStoredMetadata(lastModified, fileSize)
        } else {
            !file.matchesStoredSize(fileSize)
        }
    }
}
