/*
 * Adapts the flight log DAO to the domain repository interface: reads map stored entities to
 * domain items, and writes turn domain values into the DAO's columns. Status changes are stored as
 * plain strings. Marking a status clears any stored sync error, while a failure stores a shortened
 * message. A lookup by file path tries each storage alias of that path in turn.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao
import com.elvitec.curo.flightlog.data.mapper.toDomain
import com.elvitec.curo.flightlog.data.mapper.toEntity
import com.elvitec.curo.flightlog.domain.dji.DjiPilot2FlightRecordPaths
import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FlightLogRepositoryImpl @Inject constructor(
    private val logDao: FlightLogDao,
) : FlightLogRepository {

    /**
     * Each list the DAO flow emits is mapped item by item, so observers get a fresh domain list on
     * every emission.
     */
    override fun observeLogs(): Flow<List<FlightLogItem>> =
        logDao.observeAll().map { logs -> logs.map { it.toDomain() } }

    override suspend fun listLogs(): List<FlightLogItem> =
        logDao.listAll().map { it.toDomain() }

    override suspend fun markStatus(logId: String, status: FlightLogStatus) {
        // Passing a null error message clears any error text left by an earlier markSyncFailed,
        // whichever status is set here.
        logDao.updateStatus(id = logId, status = status.name, syncErrorMessage = null)
    }

    /**
     * Returns the count the DAO reports for rows moved from UPLOADING back to QUEUED, so zero
     * means nothing was changed.
     */
    override suspend fun recoverOrphanedUploadingLogs(): Int =
        logDao.updateAllWithStatus(
            oldStatus = "UPLOADING",
            newStatus = "QUEUED",
        )

    override suspend fun markSyncFailed(logId: String, errorMessage: String?) {
        logDao.updateStatus(
            id = logId,
            status = "FAILED",
            syncErrorMessage = errorMessage?.take(SYNC_ERROR_MAX_LENGTH),
        )
    }

    override suspend fun getFlightLogById(id: String): FlightLogItem? =
        logDao.getById(id)?.toDomain()

    override suspend fun findByFilePath(filePath: String): FlightLogItem? {
        // The same record may be stored under any of the path's storage aliases.
        val aliases = DjiPilot2FlightRecordPaths.storagePathAliases(filePath)
        // Aliases are tried in the order storagePathAliases returns them, and the first stored
        // match wins, so later aliases are only queried after earlier misses.
        for (alias in aliases) {
            logDao.findByFilePath(alias)?.toDomain()?.let { return it }
        }
        // No alias matched any stored record.
        return null
    }

    override suspend fun upsertDetectedLog(item: FlightLogItem) {
        logDao.upsert(item.toEntity())
    }

    override suspend fun updateParseCache(
        logId: String,
        parsedFramesJsonPath: String?,
        parseSourceFingerprint: String?,
        parseSourceLastModified: Long?,
        parseSourceFileSize: Long?,
        parseStartEpochMs: Long?,
        parseThumbnailPath: String?,
        parseDurationSeconds: Double?,
        parseDroneName: String?,
        parseDroneSerial: String?,
    ) {
        // Every value is forwarded as given with no checks or defaults, so the caller decides each
        // column.
        logDao.updateParseCache(
            id = logId,
            parsedFramesJsonPath = parsedFramesJsonPath,
            parseSourceFingerprint = parseSourceFingerprint,
            parseSourceLastModified = parseSourceLastModified,
            parseSourceFileSize = parseSourceFileSize,
            parseStartEpochMs = parseStartEpochMs,
            parseThumbnailPath = parseThumbnailPath,
            parseDurationSeconds = parseDurationSeconds,
            parseDroneName = parseDroneName,
            parseDroneSerial = parseDroneSerial,
        )
    }

    private companion object {
        const val SYNC_ERROR_MAX_LENGTH = 500
    }
}
