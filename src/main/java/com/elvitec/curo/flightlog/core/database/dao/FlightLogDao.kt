/*
 * Room access to the flight_logs table. One upsert writes whole rows, and lookups fetch a row by
 * id or by file path. Narrower updates change only the status, the parse-cache columns, or a
 * status in bulk. observeAll emits a fresh sorted list whenever the table changes, so screens can
 * watch it while other code runs the suspend updates. Status is stored as a plain string, so all
 * callers must agree on its values.
 */
package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FlightLogDao {
    @Upsert
    suspend fun upsert(entity: FlightLogEntity)

    /**
     * Logs with a parse start time come first, newest first, and unparsed logs go to the end,
     * because the IS NULL term sorts 0 before 1. Starts of 200, null and 100 come out as 200, 100,
     * null, and detectedAtEpochMs breaks ties.
     */
    @Query(
        """
        SELECT * FROM flight_logs
        ORDER BY parseStartEpochMs IS NULL, parseStartEpochMs DESC, detectedAtEpochMs DESC
        """,
    )
    fun observeAll(): Flow<List<FlightLogEntity>>

    @Query("SELECT * FROM flight_logs WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): FlightLogEntity?

    @Query("SELECT * FROM flight_logs")
    suspend fun listAll(): List<FlightLogEntity>

    @Query("SELECT * FROM flight_logs WHERE filePath = :filePath LIMIT 1")
    suspend fun findByFilePath(filePath: String): FlightLogEntity?

    @Query("UPDATE flight_logs SET status = :status, syncErrorMessage = :syncErrorMessage WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, syncErrorMessage: String? = null)

    @Query(
        """
        UPDATE flight_logs SET
          parsedFramesJsonPath = :parsedFramesJsonPath,
          parseSourceFingerprint = :parseSourceFingerprint,
          parseSourceLastModified = :parseSourceLastModified,
          parseSourceFileSize = :parseSourceFileSize,
          parseStartEpochMs = :parseStartEpochMs,
          parseThumbnailPath = :parseThumbnailPath,
          parseDurationSeconds = :parseDurationSeconds,
          parseDroneName = :parseDroneName,
          parseDroneSerial = :parseDroneSerial
        WHERE id = :id
        """,
    )
    suspend fun updateParseCache(
        id: String,
        parsedFramesJsonPath: String?,
        parseSourceFingerprint: String?,
        parseSourceLastModified: Long?,
        parseSourceFileSize: Long?,
        parseStartEpochMs: Long?,
        parseThumbnailPath: String?,
        parseDurationSeconds: Double?,
        parseDroneName: String?,
        parseDroneSerial: String?,
    )

    /**
     * Returns how many rows moved from oldStatus to newStatus, or 0 when none matched.
     */
    @Query("UPDATE flight_logs SET status = :newStatus WHERE status = :oldStatus")
    suspend fun updateAllWithStatus(
        oldStatus: String,
        newStatus: String,
    ): Int
}
