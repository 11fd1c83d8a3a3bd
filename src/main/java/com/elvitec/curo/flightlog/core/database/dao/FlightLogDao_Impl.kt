/*
 * Maps the flight_logs table to FlightLogEntity objects and back, using Room's connection helpers.
 * Every read goes through the same steps: prepare the SQL on a connection, look up each column's
 * index by name, step through the rows, and build one entity per row from seventeen typed values,
 * converting SQL NULL to Kotlin null for the nullable fields. Writes either replace a whole row
 * through a prebuilt insert adapter or run UPDATE statements with positional parameters. The
 * insert adapter's column list and bind indices, the update statements' placeholders, and the
 * entity constructor's argument order must all keep the same column order. Each statement is
 * closed on every path, and observeAll returns a Flow that Room re-runs whenever the flight_logs
 * table is invalidated.
 */
package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements FlightLogDao against a single RoomDatabase, with one private insert adapter shared by
 * every upsert. The unchecked-cast suppression covers the whole class, and no method shown here
 * performs an explicit cast.
 */
@Suppress("UNCHECKED_CAST")
public class FlightLogDao_Impl(
  __db: RoomDatabase,
) : FlightLogDao {
  /**
   * The database passed to every performSuspending and createFlow call, so all queries and writes
   * go through this one instance's connection handling and table invalidation tracking.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call, so its SQL text and bind layout are fixed
   * for the DAO's lifetime.
   */
  private val __insertAdapterOfFlightLogEntity: EntityInsertAdapter<FlightLogEntity>
  init {
    this.__db = __db
    // The anonymous adapter pairs one SQL template with one bind routine, and the adapter's insert
    // call runs the two together on whichever connection performSuspending hands over.
    this.__insertAdapterOfFlightLogEntity = object : EntityInsertAdapter<FlightLogEntity>() {
      // INSERT OR REPLACE makes SQLite delete any existing row that violates a primary-key or
      // unique constraint and insert the new one. A replaced row therefore takes every column from
      // the entity, including the parse cache fields and syncErrorMessage, and any value not
      // carried in the entity is lost.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `flight_logs` (`id`,`filePath`,`detectedAtEpochMs`,`status`,`pilotId`,`pilotName`,`pilotEmail`,`parsedFramesJsonPath`,`parseSourceFingerprint`,`parseSourceLastModified`,`parseSourceFileSize`,`parseStartEpochMs`,`parseThumbnailPath`,`parseDurationSeconds`,`parseDroneName`,`parseDroneSerial`,`syncErrorMessage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // SQLite parameters are numbered from 1, in the order of the column list in createQuery. For
      // example, parameter 6 must stay pilotName, because the sixth name in that list is
      // pilotName. Reordering either side without the other would write values into the wrong
      // columns.
      protected override fun bind(statement: SQLiteStatement, entity: FlightLogEntity) {
        // Parameters 1 to 7 are bound with no null check because these entity properties are
        // non-null. Parameters 8 to 17 follow.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.filePath)
        statement.bindLong(3, entity.detectedAtEpochMs)
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.pilotId)
        statement.bindText(6, entity.pilotName)
        statement.bindText(7, entity.pilotEmail)
        // From parameter 8 on, each nullable property is read once into a local and then bound as
        // SQL NULL or as its typed value. A null Kotlin field becomes a NULL column instead of a
        // default value.
        val _tmpParsedFramesJsonPath: String? = entity.parsedFramesJsonPath
        if (_tmpParsedFramesJsonPath == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpParsedFramesJsonPath)
        }
        val _tmpParseSourceFingerprint: String? = entity.parseSourceFingerprint
        if (_tmpParseSourceFingerprint == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpParseSourceFingerprint)
        }
        val _tmpParseSourceLastModified: Long? = entity.parseSourceLastModified
        if (_tmpParseSourceLastModified == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpParseSourceLastModified)
        }
        val _tmpParseSourceFileSize: Long? = entity.parseSourceFileSize
        if (_tmpParseSourceFileSize == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpParseSourceFileSize)
        }
        val _tmpParseStartEpochMs: Long? = entity.parseStartEpochMs
        if (_tmpParseStartEpochMs == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpParseStartEpochMs)
        }
        val _tmpParseThumbnailPath: String? = entity.parseThumbnailPath
        if (_tmpParseThumbnailPath == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpParseThumbnailPath)
        }
        // parseDurationSeconds is the only floating-point column, so it is the only one bound with
        // bindDouble. A value such as 93.5 is stored as a REAL.
        val _tmpParseDurationSeconds: Double? = entity.parseDurationSeconds
        if (_tmpParseDurationSeconds == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpParseDurationSeconds)
        }
        val _tmpParseDroneName: String? = entity.parseDroneName
        if (_tmpParseDroneName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpParseDroneName)
        }
        val _tmpParseDroneSerial: String? = entity.parseDroneSerial
        if (_tmpParseDroneSerial == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpParseDroneSerial)
        }
        // syncErrorMessage is the last placeholder, 17, which matches the seventeen question marks
        // in the VALUES clause.
        val _tmpSyncErrorMessage: String? = entity.syncErrorMessage
        if (_tmpSyncErrorMessage == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpSyncErrorMessage)
        }
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction (true), so the replace either completes
   * fully or not at all. After it commits, Room's invalidation for flight_logs lets observeAll
   * collectors re-query.
   */
  public override suspend fun upsert(entity: FlightLogEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfFlightLogEntity.insert(_connection, entity)
  }

  /**
   * Returns a cold Flow instead of a list. Each collector runs the query when it starts and again
   * after every invalidation of flight_logs, and each emission is a freshly built list.
   */
  public override fun observeAll(): Flow<List<FlightLogEntity>> {
    // Rows come newest first by detectedAtEpochMs. For example, detections at 2000 and 1000 come
    // out in that order. Rows with equal timestamps have no defined relative order.
    val _sql: String = "SELECT * FROM flight_logs ORDER BY detectedAtEpochMs DESC"
    // The false argument means the query runs outside a transaction. The array names the only
    // table whose changes make the Flow re-run the block below.
    return createFlow(__db, false, arrayOf("flight_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name, not assumed from SELECT *, so a schema that adds
        // or reorders columns still maps correctly. A missing column makes getColumnIndexOrThrow
        // throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfDetectedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "detectedAtEpochMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfPilotEmail: Int = getColumnIndexOrThrow(_stmt, "pilotEmail")
        val _columnIndexOfParsedFramesJsonPath: Int = getColumnIndexOrThrow(_stmt, "parsedFramesJsonPath")
        val _columnIndexOfParseSourceFingerprint: Int = getColumnIndexOrThrow(_stmt, "parseSourceFingerprint")
        val _columnIndexOfParseSourceLastModified: Int = getColumnIndexOrThrow(_stmt, "parseSourceLastModified")
        val _columnIndexOfParseSourceFileSize: Int = getColumnIndexOrThrow(_stmt, "parseSourceFileSize")
        val _columnIndexOfParseStartEpochMs: Int = getColumnIndexOrThrow(_stmt, "parseStartEpochMs")
        val _columnIndexOfParseThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "parseThumbnailPath")
        val _columnIndexOfParseDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "parseDurationSeconds")
        val _columnIndexOfParseDroneName: Int = getColumnIndexOrThrow(_stmt, "parseDroneName")
        val _columnIndexOfParseDroneSerial: Int = getColumnIndexOrThrow(_stmt, "parseDroneSerial")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // If the table is empty, step returns false at once and an empty list is emitted, not
        // null.
        val _result: MutableList<FlightLogEntity> = mutableListOf()
        // Each call to step moves to the next row and returns false after the last one, so the
        // loop visits every matching row exactly once.
        while (_stmt.step()) {
          val _item: FlightLogEntity
          val _tmpId: String
          // The seven non-null fields are read directly with getText or getLong, with no NULL
          // check, to match the entity's non-null types.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpDetectedAtEpochMs: Long
          _tmpDetectedAtEpochMs = _stmt.getLong(_columnIndexOfDetectedAtEpochMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPilotId: String
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
          val _tmpPilotName: String
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          val _tmpPilotEmail: String
          _tmpPilotEmail = _stmt.getText(_columnIndexOfPilotEmail)
          // Nullable columns are checked with isNull before the typed read, so a NULL
          // parseSourceLastModified becomes a Kotlin null instead of being turned into a number.
          val _tmpParsedFramesJsonPath: String?
          if (_stmt.isNull(_columnIndexOfParsedFramesJsonPath)) {
            _tmpParsedFramesJsonPath = null
          } else {
            _tmpParsedFramesJsonPath = _stmt.getText(_columnIndexOfParsedFramesJsonPath)
          }
          val _tmpParseSourceFingerprint: String?
          if (_stmt.isNull(_columnIndexOfParseSourceFingerprint)) {
            _tmpParseSourceFingerprint = null
          } else {
            _tmpParseSourceFingerprint = _stmt.getText(_columnIndexOfParseSourceFingerprint)
          }
          val _tmpParseSourceLastModified: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceLastModified)) {
            _tmpParseSourceLastModified = null
          } else {
            _tmpParseSourceLastModified = _stmt.getLong(_columnIndexOfParseSourceLastModified)
          }
          val _tmpParseSourceFileSize: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceFileSize)) {
            _tmpParseSourceFileSize = null
          } else {
            _tmpParseSourceFileSize = _stmt.getLong(_columnIndexOfParseSourceFileSize)
          }
          val _tmpParseStartEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfParseStartEpochMs)) {
            _tmpParseStartEpochMs = null
          } else {
            _tmpParseStartEpochMs = _stmt.getLong(_columnIndexOfParseStartEpochMs)
          }
          val _tmpParseThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfParseThumbnailPath)) {
            _tmpParseThumbnailPath = null
          } else {
            _tmpParseThumbnailPath = _stmt.getText(_columnIndexOfParseThumbnailPath)
          }
          // Read with getDouble to match the REAL binding used by upsert and updateParseCache.
          val _tmpParseDurationSeconds: Double?
          if (_stmt.isNull(_columnIndexOfParseDurationSeconds)) {
            _tmpParseDurationSeconds = null
          } else {
            _tmpParseDurationSeconds = _stmt.getDouble(_columnIndexOfParseDurationSeconds)
          }
          val _tmpParseDroneName: String?
          if (_stmt.isNull(_columnIndexOfParseDroneName)) {
            _tmpParseDroneName = null
          } else {
            _tmpParseDroneName = _stmt.getText(_columnIndexOfParseDroneName)
          }
          val _tmpParseDroneSerial: String?
          if (_stmt.isNull(_columnIndexOfParseDroneSerial)) {
            _tmpParseDroneSerial = null
          } else {
            _tmpParseDroneSerial = _stmt.getText(_columnIndexOfParseDroneSerial)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          // The constructor arguments are positional and follow the table's column order. Adding
          // or moving an entity property means updating this call, the three copies in the other
          // read methods, and the insert adapter.
          _item =
              FlightLogEntity(_tmpId,_tmpFilePath,_tmpDetectedAtEpochMs,_tmpStatus,_tmpPilotId,_tmpPilotName,_tmpPilotEmail,_tmpParsedFramesJsonPath,_tmpParseSourceFingerprint,_tmpParseSourceLastModified,_tmpParseSourceFileSize,_tmpParseStartEpochMs,_tmpParseThumbnailPath,_tmpParseDurationSeconds,_tmpParseDroneName,_tmpParseDroneSerial,_tmpSyncErrorMessage)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when an index lookup or a row
        // conversion throws partway through.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows in the same order as observeAll, but as a one-time snapshot taken when
   * the call runs, with no further updates.
   */
  public override suspend fun listAll(): List<FlightLogEntity> {
    val _sql: String = "SELECT * FROM flight_logs ORDER BY detectedAtEpochMs DESC"
    // Runs read-only (true) and outside a transaction (false), on a connection chosen by
    // performSuspending.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // This mapping repeats the one in observeAll column for column, so a schema change has to
        // be applied to each read method separately.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfDetectedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "detectedAtEpochMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfPilotEmail: Int = getColumnIndexOrThrow(_stmt, "pilotEmail")
        val _columnIndexOfParsedFramesJsonPath: Int = getColumnIndexOrThrow(_stmt, "parsedFramesJsonPath")
        val _columnIndexOfParseSourceFingerprint: Int = getColumnIndexOrThrow(_stmt, "parseSourceFingerprint")
        val _columnIndexOfParseSourceLastModified: Int = getColumnIndexOrThrow(_stmt, "parseSourceLastModified")
        val _columnIndexOfParseSourceFileSize: Int = getColumnIndexOrThrow(_stmt, "parseSourceFileSize")
        val _columnIndexOfParseStartEpochMs: Int = getColumnIndexOrThrow(_stmt, "parseStartEpochMs")
        val _columnIndexOfParseThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "parseThumbnailPath")
        val _columnIndexOfParseDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "parseDurationSeconds")
        val _columnIndexOfParseDroneName: Int = getColumnIndexOrThrow(_stmt, "parseDroneName")
        val _columnIndexOfParseDroneSerial: Int = getColumnIndexOrThrow(_stmt, "parseDroneSerial")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // Filled in query order, so index 0 holds the row with the largest detectedAtEpochMs.
        val _result: MutableList<FlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlightLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpDetectedAtEpochMs: Long
          _tmpDetectedAtEpochMs = _stmt.getLong(_columnIndexOfDetectedAtEpochMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPilotId: String
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
          val _tmpPilotName: String
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          val _tmpPilotEmail: String
          _tmpPilotEmail = _stmt.getText(_columnIndexOfPilotEmail)
          val _tmpParsedFramesJsonPath: String?
          if (_stmt.isNull(_columnIndexOfParsedFramesJsonPath)) {
            _tmpParsedFramesJsonPath = null
          } else {
            _tmpParsedFramesJsonPath = _stmt.getText(_columnIndexOfParsedFramesJsonPath)
          }
          val _tmpParseSourceFingerprint: String?
          if (_stmt.isNull(_columnIndexOfParseSourceFingerprint)) {
            _tmpParseSourceFingerprint = null
          } else {
            _tmpParseSourceFingerprint = _stmt.getText(_columnIndexOfParseSourceFingerprint)
          }
          val _tmpParseSourceLastModified: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceLastModified)) {
            _tmpParseSourceLastModified = null
          } else {
            _tmpParseSourceLastModified = _stmt.getLong(_columnIndexOfParseSourceLastModified)
          }
          val _tmpParseSourceFileSize: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceFileSize)) {
            _tmpParseSourceFileSize = null
          } else {
            _tmpParseSourceFileSize = _stmt.getLong(_columnIndexOfParseSourceFileSize)
          }
          val _tmpParseStartEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfParseStartEpochMs)) {
            _tmpParseStartEpochMs = null
          } else {
            _tmpParseStartEpochMs = _stmt.getLong(_columnIndexOfParseStartEpochMs)
          }
          val _tmpParseThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfParseThumbnailPath)) {
            _tmpParseThumbnailPath = null
          } else {
            _tmpParseThumbnailPath = _stmt.getText(_columnIndexOfParseThumbnailPath)
          }
          val _tmpParseDurationSeconds: Double?
          if (_stmt.isNull(_columnIndexOfParseDurationSeconds)) {
            _tmpParseDurationSeconds = null
          } else {
            _tmpParseDurationSeconds = _stmt.getDouble(_columnIndexOfParseDurationSeconds)
          }
          val _tmpParseDroneName: String?
          if (_stmt.isNull(_columnIndexOfParseDroneName)) {
            _tmpParseDroneName = null
          } else {
            _tmpParseDroneName = _stmt.getText(_columnIndexOfParseDroneName)
          }
          val _tmpParseDroneSerial: String?
          if (_stmt.isNull(_columnIndexOfParseDroneSerial)) {
            _tmpParseDroneSerial = null
          } else {
            _tmpParseDroneSerial = _stmt.getText(_columnIndexOfParseDroneSerial)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          _item =
              FlightLogEntity(_tmpId,_tmpFilePath,_tmpDetectedAtEpochMs,_tmpStatus,_tmpPilotId,_tmpPilotName,_tmpPilotEmail,_tmpParsedFramesJsonPath,_tmpParseSourceFingerprint,_tmpParseSourceLastModified,_tmpParseSourceFileSize,_tmpParseStartEpochMs,_tmpParseThumbnailPath,_tmpParseDurationSeconds,_tmpParseDroneName,_tmpParseDroneSerial,_tmpSyncErrorMessage)
          _result.add(_item)
        }
        // The list is returned from the performSuspending block only after every row is read and
        // before the statement is closed.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single row by id, returning null when no row matches instead of throwing.
   */
  public override suspend fun getById(id: String): FlightLogEntity? {
    val _sql: String = "SELECT * FROM flight_logs WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The id is bound to the query's only placeholder, number 1. Binding it as a parameter
        // means the value is never spliced into the SQL text.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfDetectedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "detectedAtEpochMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfPilotEmail: Int = getColumnIndexOrThrow(_stmt, "pilotEmail")
        val _columnIndexOfParsedFramesJsonPath: Int = getColumnIndexOrThrow(_stmt, "parsedFramesJsonPath")
        val _columnIndexOfParseSourceFingerprint: Int = getColumnIndexOrThrow(_stmt, "parseSourceFingerprint")
        val _columnIndexOfParseSourceLastModified: Int = getColumnIndexOrThrow(_stmt, "parseSourceLastModified")
        val _columnIndexOfParseSourceFileSize: Int = getColumnIndexOrThrow(_stmt, "parseSourceFileSize")
        val _columnIndexOfParseStartEpochMs: Int = getColumnIndexOrThrow(_stmt, "parseStartEpochMs")
        val _columnIndexOfParseThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "parseThumbnailPath")
        val _columnIndexOfParseDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "parseDurationSeconds")
        val _columnIndexOfParseDroneName: Int = getColumnIndexOrThrow(_stmt, "parseDroneName")
        val _columnIndexOfParseDroneSerial: Int = getColumnIndexOrThrow(_stmt, "parseDroneSerial")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        // Assigned on both branches below, so it is definitely set before it is returned.
        val _result: FlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpDetectedAtEpochMs: Long
          _tmpDetectedAtEpochMs = _stmt.getLong(_columnIndexOfDetectedAtEpochMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPilotId: String
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
          val _tmpPilotName: String
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          val _tmpPilotEmail: String
          _tmpPilotEmail = _stmt.getText(_columnIndexOfPilotEmail)
          val _tmpParsedFramesJsonPath: String?
          if (_stmt.isNull(_columnIndexOfParsedFramesJsonPath)) {
            _tmpParsedFramesJsonPath = null
          } else {
            _tmpParsedFramesJsonPath = _stmt.getText(_columnIndexOfParsedFramesJsonPath)
          }
          val _tmpParseSourceFingerprint: String?
          if (_stmt.isNull(_columnIndexOfParseSourceFingerprint)) {
            _tmpParseSourceFingerprint = null
          } else {
            _tmpParseSourceFingerprint = _stmt.getText(_columnIndexOfParseSourceFingerprint)
          }
          val _tmpParseSourceLastModified: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceLastModified)) {
            _tmpParseSourceLastModified = null
          } else {
            _tmpParseSourceLastModified = _stmt.getLong(_columnIndexOfParseSourceLastModified)
          }
          val _tmpParseSourceFileSize: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceFileSize)) {
            _tmpParseSourceFileSize = null
          } else {
            _tmpParseSourceFileSize = _stmt.getLong(_columnIndexOfParseSourceFileSize)
          }
          val _tmpParseStartEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfParseStartEpochMs)) {
            _tmpParseStartEpochMs = null
          } else {
            _tmpParseStartEpochMs = _stmt.getLong(_columnIndexOfParseStartEpochMs)
          }
          val _tmpParseThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfParseThumbnailPath)) {
            _tmpParseThumbnailPath = null
          } else {
            _tmpParseThumbnailPath = _stmt.getText(_columnIndexOfParseThumbnailPath)
          }
          val _tmpParseDurationSeconds: Double?
          if (_stmt.isNull(_columnIndexOfParseDurationSeconds)) {
            _tmpParseDurationSeconds = null
          } else {
            _tmpParseDurationSeconds = _stmt.getDouble(_columnIndexOfParseDurationSeconds)
          }
          val _tmpParseDroneName: String?
          if (_stmt.isNull(_columnIndexOfParseDroneName)) {
            _tmpParseDroneName = null
          } else {
            _tmpParseDroneName = _stmt.getText(_columnIndexOfParseDroneName)
          }
          val _tmpParseDroneSerial: String?
          if (_stmt.isNull(_columnIndexOfParseDroneSerial)) {
            _tmpParseDroneSerial = null
          } else {
            _tmpParseDroneSerial = _stmt.getText(_columnIndexOfParseDroneSerial)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          _result =
              FlightLogEntity(_tmpId,_tmpFilePath,_tmpDetectedAtEpochMs,_tmpStatus,_tmpPilotId,_tmpPilotName,_tmpPilotEmail,_tmpParsedFramesJsonPath,_tmpParseSourceFingerprint,_tmpParseSourceLastModified,_tmpParseSourceFileSize,_tmpParseStartEpochMs,_tmpParseThumbnailPath,_tmpParseDurationSeconds,_tmpParseDroneName,_tmpParseDroneSerial,_tmpSyncErrorMessage)
        } else {
          // No matching id (including an empty table) ends here, and the method returns null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a row by exact, case-sensitive text match on filePath, returning null when no row has
   * that path.
   */
  public override suspend fun findByFilePath(filePath: String): FlightLogEntity? {
    // There is no ORDER BY, so if several rows share a filePath, which one LIMIT 1 returns is not
    // fixed by the query.
    val _sql: String = "SELECT * FROM flight_logs WHERE filePath = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The path is bound as text, so comparison is exact. For example, a path that differs only
        // by a trailing slash does not match.
        _stmt.bindText(_argIndex, filePath)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfDetectedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "detectedAtEpochMs")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfPilotEmail: Int = getColumnIndexOrThrow(_stmt, "pilotEmail")
        val _columnIndexOfParsedFramesJsonPath: Int = getColumnIndexOrThrow(_stmt, "parsedFramesJsonPath")
        val _columnIndexOfParseSourceFingerprint: Int = getColumnIndexOrThrow(_stmt, "parseSourceFingerprint")
        val _columnIndexOfParseSourceLastModified: Int = getColumnIndexOrThrow(_stmt, "parseSourceLastModified")
        val _columnIndexOfParseSourceFileSize: Int = getColumnIndexOrThrow(_stmt, "parseSourceFileSize")
        val _columnIndexOfParseStartEpochMs: Int = getColumnIndexOrThrow(_stmt, "parseStartEpochMs")
        val _columnIndexOfParseThumbnailPath: Int = getColumnIndexOrThrow(_stmt, "parseThumbnailPath")
        val _columnIndexOfParseDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "parseDurationSeconds")
        val _columnIndexOfParseDroneName: Int = getColumnIndexOrThrow(_stmt, "parseDroneName")
        val _columnIndexOfParseDroneSerial: Int = getColumnIndexOrThrow(_stmt, "parseDroneSerial")
        val _columnIndexOfSyncErrorMessage: Int = getColumnIndexOrThrow(_stmt, "syncErrorMessage")
        val _result: FlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpDetectedAtEpochMs: Long
          _tmpDetectedAtEpochMs = _stmt.getLong(_columnIndexOfDetectedAtEpochMs)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPilotId: String
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
          val _tmpPilotName: String
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          val _tmpPilotEmail: String
          _tmpPilotEmail = _stmt.getText(_columnIndexOfPilotEmail)
          val _tmpParsedFramesJsonPath: String?
          if (_stmt.isNull(_columnIndexOfParsedFramesJsonPath)) {
            _tmpParsedFramesJsonPath = null
          } else {
            _tmpParsedFramesJsonPath = _stmt.getText(_columnIndexOfParsedFramesJsonPath)
          }
          val _tmpParseSourceFingerprint: String?
          if (_stmt.isNull(_columnIndexOfParseSourceFingerprint)) {
            _tmpParseSourceFingerprint = null
          } else {
            _tmpParseSourceFingerprint = _stmt.getText(_columnIndexOfParseSourceFingerprint)
          }
          val _tmpParseSourceLastModified: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceLastModified)) {
            _tmpParseSourceLastModified = null
          } else {
            _tmpParseSourceLastModified = _stmt.getLong(_columnIndexOfParseSourceLastModified)
          }
          val _tmpParseSourceFileSize: Long?
          if (_stmt.isNull(_columnIndexOfParseSourceFileSize)) {
            _tmpParseSourceFileSize = null
          } else {
            _tmpParseSourceFileSize = _stmt.getLong(_columnIndexOfParseSourceFileSize)
          }
          val _tmpParseStartEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfParseStartEpochMs)) {
            _tmpParseStartEpochMs = null
          } else {
            _tmpParseStartEpochMs = _stmt.getLong(_columnIndexOfParseStartEpochMs)
          }
          val _tmpParseThumbnailPath: String?
          if (_stmt.isNull(_columnIndexOfParseThumbnailPath)) {
            _tmpParseThumbnailPath = null
          } else {
            _tmpParseThumbnailPath = _stmt.getText(_columnIndexOfParseThumbnailPath)
          }
          val _tmpParseDurationSeconds: Double?
          if (_stmt.isNull(_columnIndexOfParseDurationSeconds)) {
            _tmpParseDurationSeconds = null
          } else {
            _tmpParseDurationSeconds = _stmt.getDouble(_columnIndexOfParseDurationSeconds)
          }
          val _tmpParseDroneName: String?
          if (_stmt.isNull(_columnIndexOfParseDroneName)) {
            _tmpParseDroneName = null
          } else {
            _tmpParseDroneName = _stmt.getText(_columnIndexOfParseDroneName)
          }
          val _tmpParseDroneSerial: String?
          if (_stmt.isNull(_columnIndexOfParseDroneSerial)) {
            _tmpParseDroneSerial = null
          } else {
            _tmpParseDroneSerial = _stmt.getText(_columnIndexOfParseDroneSerial)
          }
          val _tmpSyncErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfSyncErrorMessage)) {
            _tmpSyncErrorMessage = null
          } else {
            _tmpSyncErrorMessage = _stmt.getText(_columnIndexOfSyncErrorMessage)
          }
          _result =
              FlightLogEntity(_tmpId,_tmpFilePath,_tmpDetectedAtEpochMs,_tmpStatus,_tmpPilotId,_tmpPilotName,_tmpPilotEmail,_tmpParsedFramesJsonPath,_tmpParseSourceFingerprint,_tmpParseSourceLastModified,_tmpParseSourceFileSize,_tmpParseStartEpochMs,_tmpParseThumbnailPath,_tmpParseDurationSeconds,_tmpParseDroneName,_tmpParseDroneSerial,_tmpSyncErrorMessage)
        } else {
          // Reached when no row has that filePath.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status and replaces syncErrorMessage on one row, inside a write transaction. Passing null
   * for syncErrorMessage clears any earlier message instead of keeping it.
   */
  public override suspend fun updateStatus(
    id: String,
    status: String,
    syncErrorMessage: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE flight_logs SET status = ?, syncErrorMessage = ? WHERE id = ?"
    // The use block closes the statement after step returns or throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The placeholders are filled in the order they appear in the SQL: status as 1, the message
      // as 2, and the id in the WHERE clause as 3.
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // A null message is bound as SQL NULL, so the column reads back as null in the read methods.
      if (syncErrorMessage == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, syncErrorMessage)
      }
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // One step runs the UPDATE. If no row has this id, nothing changes and the caller gets no
      // signal, because this method returns Unit.
      _stmt.step()
    }
  }

  /**
   * Moves every row from oldStatus to newStatus in one statement and returns how many rows were
   * updated. For example, three rows with oldStatus give 3, and none give 0.
   */
  public override suspend fun updateAllWithStatus(oldStatus: String, newStatus: String): Int =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE flight_logs SET status = ? WHERE status = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newStatus)
      _argIndex = 2
      // The old status goes to placeholder 2, the WHERE value, while the new status went to
      // placeholder 1, the SET value. Swapping these would reverse the transition.
      _stmt.bindText(_argIndex, oldStatus)
      _stmt.step()
      // The changed-row count is read on the same connection straight after the UPDATE, so it
      // counts this statement's rows and no other write's. SQLite counts rows the WHERE matched
      // even when oldStatus equals newStatus.
      getTotalChangedRows(_connection)
    }
  }

  /**
   * Overwrites all nine parse cache columns of one row in a write transaction and leaves the
   * identity, pilot, status and syncErrorMessage columns as they were. Each argument is written as
   * given, so a null argument clears its column and the call cannot leave one cache field
   * unchanged.
   */
  public override suspend fun updateParseCache(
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
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE flight_logs
        |        SET parsedFramesJsonPath = ?,
        |            parseSourceFingerprint = ?,
        |            parseSourceLastModified = ?,
        |            parseSourceFileSize = ?,
        |            parseStartEpochMs = ?,
        |            parseThumbnailPath = ?,
        |            parseDurationSeconds = ?,
        |            parseDroneName = ?,
        |            parseDroneSerial = ?
        |        WHERE id = ?
        |        
        """.trimMargin()
    // The trimmed SQL keeps some leading blank lines and indentation, which SQLite ignores. The
    // ten placeholders are filled in the order of the SET list, then the WHERE clause.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Every cache value takes the same null branch, so passing all nulls resets the cached parse
      // data to NULL in every column.
      if (parsedFramesJsonPath == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parsedFramesJsonPath)
      }
      _argIndex = 2
      if (parseSourceFingerprint == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parseSourceFingerprint)
      }
      _argIndex = 3
      if (parseSourceLastModified == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, parseSourceLastModified)
      }
      _argIndex = 4
      if (parseSourceFileSize == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, parseSourceFileSize)
      }
      _argIndex = 5
      if (parseStartEpochMs == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, parseStartEpochMs)
      }
      _argIndex = 6
      if (parseThumbnailPath == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parseThumbnailPath)
      }
      _argIndex = 7
      // The duration is bound with bindDouble, so it reads back through the getDouble calls in the
      // read methods.
      if (parseDurationSeconds == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindDouble(_argIndex, parseDurationSeconds)
      }
      _argIndex = 8
      if (parseDroneName == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parseDroneName)
      }
      _argIndex = 9
      if (parseDroneSerial == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, parseDroneSerial)
      }
      // The id fills the last placeholder, 10, in the WHERE clause. If it matches no row, the
      // UPDATE changes nothing.
      _argIndex = 10
      _stmt.bindText(_argIndex, id)
      // A single step runs the UPDATE, and its changed-row count is not read here.
      _stmt.step()
    }
  }

  /**
   * Lets Room ask this DAO which type converters it needs without creating an instance.
   */
  public companion object {
    /**
     * Returns an empty list because every column maps directly to String, Long or Double, so no
     * converter classes are involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
