/*
 * Records a detected DJI flight record file in the flight log repository and returns the item it
 * stored. It looks up any stored item by absolute path and keeps that item's id, or derives one by
 * hashing the canonical storage path. Stored parse inputs are reused only when the file's
 * last-modified time and size still match. The flight time comes from the file name, or from the
 * modification time, and a stored pilot is kept ahead of a login-session lookup. A changed or new
 * file becomes a fresh QUEUED item.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.DjiFlightRecordFile
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import java.security.MessageDigest
import java.time.Instant
import javax.inject.Inject

class ImportDetectedFlightLogUseCase @Inject constructor(
    private val flightLogRepository: FlightLogRepository,
    private val loginSessionRepository: LoginSessionRepository,
) {
    suspend operator fun invoke(file: DjiFlightRecordFile): FlightLogItem {
        val existing = flightLogRepository.findByFilePath(file.absolutePath)
        // A stored id wins, so an item keeps its identity across rescans; only new paths get a
        // hash-based id.
        val stableId = existing?.id
            ?: stableLogId(DjiPilot2FlightRecordPaths.canonicalStoragePath(file.absolutePath))
        // This is false when nothing is stored or when either the modification time or the size
        // differs from what was recorded at the last parse.
        val reuseWorkerInputs =
            existing != null && file.matchesStoredMetadata(
                storedLastModified = existing.parseSourceLastModified,
                storedSizeBytes = existing.parseSourceFileSize,
            )
        // If the file name yields no instant, the file's modification time is used instead.
        val recordedAt =
            DjiPilot2FlightRecordPaths.flightInstantFromFileName(file.fileName)
                ?: Instant.ofEpochMilli(file.lastModifiedEpochMs)
        val assignedPilot = resolvePilotAssignment(existing, recordedAt)
        val baseItem = FlightLogItem(
            id = stableId,
            filePath = file.absolutePath,
            detectedAt = recordedAt,
            status =
                when {
                    // The else branch is reached only when a matching stored item exists, so its
                    // status carries over.
                    !reuseWorkerInputs -> FlightLogStatus.QUEUED
                    else -> existing.status
                },
            pilotId = assignedPilot.id,
            pilotName = assignedPilot.displayName,
            pilotEmail = assignedPilot.email.orEmpty(),
        )

        val item =
            if (reuseWorkerInputs) {
                // The copy keeps every other stored field, including status and the recorded
                // source size and time.
                existing.copy(
                    filePath = file.absolutePath,
                    detectedAt = recordedAt,
                    pilotId = assignedPilot.id,
                    pilotName = assignedPilot.displayName,
                    pilotEmail = assignedPilot.email.orEmpty(),
                )
            } else {
                baseItem
            }

        flightLogRepository.upsertDetectedLog(item)
        return item
    }

    /**
     * Returns the pilot for the item, preferring a stored pilot over the session lookup.
     */
    private suspend fun resolvePilotAssignment(
        existing: FlightLogItem?,
        recordedAt: Instant,
    ): AssignedPilot {
        // A non-blank stored pilot id is never replaced, and a blank stored email becomes null.
        if (!existing?.pilotId.isNullOrBlank()) {
            return AssignedPilot(
                id = existing?.pilotId.orEmpty(),
                displayName = existing?.pilotName.orEmpty(),
                email = existing?.pilotEmail.orEmpty().ifBlank { null },
            )
        }

        // With no session match, an empty pilot is stored; its blank id makes the next import try
        // the lookup again.
        return loginSessionRepository.resolveAssignedPilot(recordedAt.toEpochMilli())
            ?: AssignedPilot(id = "", displayName = "", email = null)
    }

    companion object {
        /**
         * Canonicalizes the path, hashes it with SHA-256 and writes the 32 bytes as lowercase hex,
         * giving "dji_" plus 64 characters. Paths with the same canonical form get the same id.
         */
        fun stableLogId(absolutePath: String): String {
            val bytes =
                MessageDigest
                    .getInstance("SHA-256")
                    .digest(
                        DjiPilot2FlightRecordPaths.canonicalStoragePath(absolutePath)
                            .toByteArray(Charsets.UTF_8),
                    )
            return "dji_" + bytes.joinToString(separator = "") { "%02x".format(it) }
        }
    }
}
