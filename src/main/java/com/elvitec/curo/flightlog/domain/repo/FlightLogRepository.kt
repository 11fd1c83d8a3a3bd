/*
 * observeLogs streams the whole list, while the suspending members find, upsert and update single
 * logs by id or file path. The last three parameters of updateParseCache default to null, so
 * callers may leave them out; recoverOrphanedUploadingLogs returns an Int.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.FlightLogItem
import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import kotlinx.coroutines.flow.Flow

interface FlightLogRepository {
    fun observeLogs(): Flow<List<FlightLogItem>>
    suspend fun findByFilePath(filePath: String): FlightLogItem?
    suspend fun getFlightLogById(id: String): FlightLogItem?
    suspend fun listLogs(): List<FlightLogItem>
    suspend fun upsertDetectedLog(item: FlightLogItem)
    suspend fun markStatus(logId: String, status: FlightLogStatus)
    suspend fun markSyncFailed(logId: String, errorMessage: String?)
    suspend fun updateParseCache(
        logId: String,
        parsedFramesJsonPath: String?,
        parseSourceFingerprint: String?,
        parseSourceLastModified: Long?,
        parseSourceFileSize: Long?,
        parseStartEpochMs: Long?,
        parseThumbnailPath: String?,
        parseDurationSeconds: Double? = null,
        parseDroneName: String? = null,
        parseDroneSerial: String? = null
    )
    suspend fun recoverOrphanedUploadingLogs(): Int
}
