/*
 * Implements SyncRunDao on a RoomDatabase, storing sync runs in sync_runs and their per-file
 * results in sync_run_items, linked by each item's runId. Two insert adapters write rows.
 * Suspending reads and updates run through performSuspending: writes in a transaction, reads as
 * read-only. observeRunsWithItems returns a Flow that re-queries whenever either table changes,
 * and it pairs each run with its items in three steps: collect the run ids, fetch the matching
 * items in batches into a map keyed by run id, then read the run rows again. latestRunIds returns
 * ids in the same newest-first order as that Flow, so its result can be passed to deleteRunsNotIn
 * to keep only those runs.
 */
package com.elvitec.curo.flightlog.core.database.dao

import androidx.collection.LongSparseArray
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.elvitec.curo.flightlog.core.database.entity.SyncRunEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunItemEntity
import com.elvitec.curo.flightlog.core.database.entity.SyncRunWithItems

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class SyncRunDao_Impl(
  __db: RoomDatabase,
) : SyncRunDao {
  /**
   * The database every method runs on; performSuspending and createFlow take it and supply the
   * connection each block uses.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfSyncRunEntity: EntityInsertAdapter<SyncRunEntity>

  private val __insertAdapterOfSyncRunItemEntity: EntityInsertAdapter<SyncRunItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSyncRunEntity = object : EntityInsertAdapter<SyncRunEntity>() {
      // The nullif(?, 0) turns an entity id of 0 into NULL, so SQLite assigns a fresh rowid. Any
      // other id is inserted as given, and OR ABORT makes a duplicate id fail the insert.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_runs` (`id`,`startedAtEpochMs`,`finishedAtEpochMs`,`trigger`) VALUES (nullif(?, 0),?,?,?)"

      // Bind positions follow the column list above. A null finishedAtEpochMs is stored as SQL
      // NULL, which is the state closeIncompleteRuns looks for with IS NULL.
      protected override fun bind(statement: SQLiteStatement, entity: SyncRunEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.startedAtEpochMs)
        val _tmpFinishedAtEpochMs: Long? = entity.finishedAtEpochMs
        if (_tmpFinishedAtEpochMs == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpFinishedAtEpochMs)
        }
        statement.bindText(4, entity.trigger)
      }
    }
    this.__insertAdapterOfSyncRunItemEntity = object : EntityInsertAdapter<SyncRunItemEntity>() {
      // Uses the same nullif(?, 0) rule as sync_runs, so an item id of 0 gets a generated id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sync_run_items` (`id`,`runId`,`logId`,`fileName`,`filePath`,`outcome`,`errorText`,`recordedAtEpochMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Binds the eight columns in the listed order. Only errorText may be null and then binds SQL
      // NULL; every other text field is bound as given.
      protected override fun bind(statement: SQLiteStatement, entity: SyncRunItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.runId)
        statement.bindText(3, entity.logId)
        statement.bindText(4, entity.fileName)
        statement.bindText(5, entity.filePath)
        statement.bindText(6, entity.outcome)
        val _tmpErrorText: String? = entity.errorText
        if (_tmpErrorText == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpErrorText)
        }
        statement.bindLong(8, entity.recordedAtEpochMs)
      }
    }
  }

  /**
   * Returns the rowid of the inserted run. When the entity id was 0, this is the generated id,
   * which callers need as runId for insertItem and for finishRun.
   */
  public override suspend fun insertRun(entity: SyncRunEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSyncRunEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * An item shows up in observeRunsWithItems only if its runId equals an existing run id, because
   * the relation fetch matches on runId.
   */
  public override suspend fun insertItem(entity: SyncRunItemEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSyncRunItemEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the newest runs by startedAtEpochMs, each paired with its items. For example, with 8
   * runs and limit 5, it emits the 5 latest. SQLite treats a negative LIMIT as no bound.
   */
  public override fun observeRunsWithItems(limit: Int): Flow<List<SyncRunWithItems>> {
    val _sql: String = "SELECT * FROM sync_runs ORDER BY startedAtEpochMs DESC LIMIT ?"
    // Watches both tables, so inserting an item re-emits the list too. The transaction flag lets
    // the two passes over the statement and the item fetch read one consistent state.
    return createFlow(__db, true, arrayOf("sync_run_items", "sync_runs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "startedAtEpochMs")
        val _columnIndexOfFinishedAtEpochMs: Int = getColumnIndexOrThrow(_stmt,
            "finishedAtEpochMs")
        val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
        // Run id mapped to that run's item list. Seeding every id with an empty list means a run
        // with no items still gets an empty list rather than a missing entry.
        val _map: LongSparseArray<MutableList<SyncRunItemEntity>> =
            LongSparseArray<MutableList<SyncRunItemEntity>>()
        while (_stmt.step()) {
          val _key: Long = _stmt.getLong(_columnIndexOfId)
          if (!_map.containsKey(_key)) {
            _map.put(_key, mutableListOf<SyncRunItemEntity>())
          }
        }
        // Rewinds the statement so the same run rows can be stepped a second time. The bound limit
        // stays in place for that second pass.
        _stmt.reset()
        // Must run before the second pass so each list is already filled when it is attached to
        // its run.
        __fetchRelationshipsyncRunItemsAscomElvitecCuroFlightlogCoreDatabaseEntitySyncRunItemEntity(_connection,
            _map)
        val _result: MutableList<SyncRunWithItems> = mutableListOf<SyncRunWithItems>()
        while (_stmt.step()) {
          val _item: SyncRunWithItems
          val _tmpRun: SyncRunEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtEpochMs: Long
          _tmpStartedAtEpochMs = _stmt.getLong(_columnIndexOfStartedAtEpochMs)
          val _tmpFinishedAtEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfFinishedAtEpochMs)) {
            _tmpFinishedAtEpochMs = null
          } else {
            _tmpFinishedAtEpochMs = _stmt.getLong(_columnIndexOfFinishedAtEpochMs)
          }
          val _tmpTrigger: String
          _tmpTrigger = _stmt.getText(_columnIndexOfTrigger)
          _tmpRun =
              SyncRunEntity(_tmpId,_tmpStartedAtEpochMs,_tmpFinishedAtEpochMs,_tmpTrigger)
          val _tmpItemsCollection: MutableList<SyncRunItemEntity>
          val _key_1: Long
          _key_1 = _stmt.getLong(_columnIndexOfId)
          // Cannot fail, because every id read in this second pass was put into the map during the
          // first pass.
          _tmpItemsCollection = checkNotNull(_map.get(_key_1))
          _item = SyncRunWithItems(_tmpRun,_tmpItemsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only id is selected, so the value is read from column 0 without a name lookup.
   */
  public override suspend fun latestRunIds(limit: Int): List<Long> {
    val _sql: String = "SELECT id FROM sync_runs ORDER BY startedAtEpochMs DESC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<Long> = mutableListOf<Long>()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no run has this id. LIMIT 1 stops after the first matching row.
   */
  public override suspend fun getRun(runId: Long): SyncRunEntity? {
    val _sql: String = "SELECT * FROM sync_runs WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, runId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "startedAtEpochMs")
        val _columnIndexOfFinishedAtEpochMs: Int = getColumnIndexOrThrow(_stmt,
            "finishedAtEpochMs")
        val _columnIndexOfTrigger: Int = getColumnIndexOrThrow(_stmt, "trigger")
        val _result: SyncRunEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStartedAtEpochMs: Long
          _tmpStartedAtEpochMs = _stmt.getLong(_columnIndexOfStartedAtEpochMs)
          val _tmpFinishedAtEpochMs: Long?
          if (_stmt.isNull(_columnIndexOfFinishedAtEpochMs)) {
            _tmpFinishedAtEpochMs = null
          } else {
            _tmpFinishedAtEpochMs = _stmt.getLong(_columnIndexOfFinishedAtEpochMs)
          }
          val _tmpTrigger: String
          _tmpTrigger = _stmt.getText(_columnIndexOfTrigger)
          _result =
              SyncRunEntity(_tmpId,_tmpStartedAtEpochMs,_tmpFinishedAtEpochMs,_tmpTrigger)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns items oldest first by recordedAtEpochMs. The relation fetch used by
   * observeRunsWithItems has no ORDER BY, so item order there is whatever SQLite returns.
   */
  public override suspend fun itemsForRun(runId: Long): List<SyncRunItemEntity> {
    val _sql: String = "SELECT * FROM sync_run_items WHERE runId = ? ORDER BY recordedAtEpochMs ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, runId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRunId: Int = getColumnIndexOrThrow(_stmt, "runId")
        val _columnIndexOfLogId: Int = getColumnIndexOrThrow(_stmt, "logId")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfOutcome: Int = getColumnIndexOrThrow(_stmt, "outcome")
        val _columnIndexOfErrorText: Int = getColumnIndexOrThrow(_stmt, "errorText")
        val _columnIndexOfRecordedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "recordedAtEpochMs")
        val _result: MutableList<SyncRunItemEntity> = mutableListOf<SyncRunItemEntity>()
        while (_stmt.step()) {
          val _item: SyncRunItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRunId: Long
          _tmpRunId = _stmt.getLong(_columnIndexOfRunId)
          val _tmpLogId: String
          _tmpLogId = _stmt.getText(_columnIndexOfLogId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpErrorText: String?
          if (_stmt.isNull(_columnIndexOfErrorText)) {
            _tmpErrorText = null
          } else {
            _tmpErrorText = _stmt.getText(_columnIndexOfErrorText)
          }
          val _tmpRecordedAtEpochMs: Long
          _tmpRecordedAtEpochMs = _stmt.getLong(_columnIndexOfRecordedAtEpochMs)
          _item =
              SyncRunItemEntity(_tmpId,_tmpRunId,_tmpLogId,_tmpFileName,_tmpFilePath,_tmpOutcome,_tmpErrorText,_tmpRecordedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * trimMargin strips each line up to its leading '|'. If runId matches no run, zero rows change
   * and no error is raised.
   */
  public override suspend fun finishRun(runId: Long, finishedAtEpochMs: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE sync_runs
        |        SET finishedAtEpochMs = ?
        |        WHERE id = ?
        |
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, finishedAtEpochMs)
      _argIndex = 2
      _stmt.bindLong(_argIndex, runId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Gives every still-open run the same finish time. For example, two runs with NULL
   * finishedAtEpochMs both receive the passed value.
   */
  public override suspend fun closeIncompleteRuns(finishedAtEpochMs: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE sync_runs
        |        SET finishedAtEpochMs = ?
        |        WHERE finishedAtEpochMs IS NULL
        |
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, finishedAtEpochMs)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The SQL text is built before the transaction, with one placeholder per kept id. For an empty
   * keepIds, SQLite accepts the empty list, NOT IN () is true for every row, and every run is
   * deleted.
   */
  public override suspend fun deleteRunsNotIn(keepIds: List<Long>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM sync_runs WHERE id NOT IN (")
    val _inputSize: Int = keepIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds ids to placeholders 1..n in list order. Order does not matter for NOT IN, but the
        // count must equal keepIds.size.
        for (_item: Long in keepIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fills each list in the map with the items whose runId matches its key. An empty map needs no
   * query. Above 999 keys, recursiveFetchLongSparseArray splits the map and calls back here per
   * chunk, keeping the bound parameters per query at 999 or fewer: for example, 2500 runs become
   * chunks of 999, 999 and 502.
   */
  private fun __fetchRelationshipsyncRunItemsAscomElvitecCuroFlightlogCoreDatabaseEntitySyncRunItemEntity(_connection: SQLiteConnection,
      _map: LongSparseArray<MutableList<SyncRunItemEntity>>) {
    if (_map.isEmpty()) {
      return
    }
    if (_map.size() > 999) {
      recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
        __fetchRelationshipsyncRunItemsAscomElvitecCuroFlightlogCoreDatabaseEntitySyncRunItemEntity(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Lists the columns explicitly so their positions are fixed, which lets the indexes below be
    // the constants 0 to 7.
    _stringBuilder.append("SELECT `id`,`runId`,`logId`,`fileName`,`filePath`,`outcome`,`errorText`,`recordedAtEpochMs` FROM `sync_run_items` WHERE `runId` IN (")
    val _inputSize: Int = _map.size()
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Binds one placeholder per map key, walking the map by index.
    for (i in 0 until _map.size()) {
      val _item: Long = _map.keyAt(i)
      _stmt.bindLong(_argIndex, _item)
      _argIndex++
    }
    try {
      // Finds where runId sits in the result. If the column is missing, the lists are left as they
      // are.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "runId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfRunId: Int = 1
      val _columnIndexOfLogId: Int = 2
      val _columnIndexOfFileName: Int = 3
      val _columnIndexOfFilePath: Int = 4
      val _columnIndexOfOutcome: Int = 5
      val _columnIndexOfErrorText: Int = 6
      val _columnIndexOfRecordedAtEpochMs: Int = 7
      while (_stmt.step()) {
        val _tmpKey: Long
        _tmpKey = _stmt.getLong(_itemKeyIndex)
        // Each row is added to the list of the run it names. Rows whose runId is not a key in this
        // map are skipped.
        val _tmpRelation: MutableList<SyncRunItemEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: SyncRunItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpRunId: Long
          _tmpRunId = _stmt.getLong(_columnIndexOfRunId)
          val _tmpLogId: String
          _tmpLogId = _stmt.getText(_columnIndexOfLogId)
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpErrorText: String?
          if (_stmt.isNull(_columnIndexOfErrorText)) {
            _tmpErrorText = null
          } else {
            _tmpErrorText = _stmt.getText(_columnIndexOfErrorText)
          }
          val _tmpRecordedAtEpochMs: Long
          _tmpRecordedAtEpochMs = _stmt.getLong(_columnIndexOfRecordedAtEpochMs)
          _item_1 =
              SyncRunItemEntity(_tmpId,_tmpRunId,_tmpLogId,_tmpFileName,_tmpFilePath,_tmpOutcome,_tmpErrorText,_tmpRecordedAtEpochMs)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list: every column here is read and bound as Long or String, so no type
     * converter is involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
