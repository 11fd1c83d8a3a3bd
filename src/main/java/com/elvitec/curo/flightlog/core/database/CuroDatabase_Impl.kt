package com.elvitec.curo.flightlog.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao
import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao_Impl
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao_Impl
import com.elvitec.curo.flightlog.core.database.dao.PilotDao
import com.elvitec.curo.flightlog.core.database.dao.PilotDao_Impl
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao_Impl
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao_Impl

import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated("androidx.room.RoomProcessor")
internal class CuroDatabase_Impl : CuroDatabase() {
  private val _pilotDao: Lazy<PilotDao> = lazy {
    PilotDao_Impl(this)
  }

  private val _flightLogDao: Lazy<FlightLogDao> = lazy {
    FlightLogDao_Impl(this)
  }

  private val _userIdentityDao: Lazy<UserIdentityDao> = lazy {
    UserIdentityDao_Impl(this)
  }

  private val _loginSessionDao: Lazy<LoginSessionDao> = lazy {
    LoginSessionDao_Impl(this)
  }

  private val _syncRunDao: Lazy<SyncRunDao> = lazy {
    SyncRunDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(11,
        "94364cc03250aa2e22f916bafa3464fd", "0e7c7b5f85a8d1214654dfafadbc1a60") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pilot_profiles` (`id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `email` TEXT, `pinHash` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `lastLoginAtEpochMs` INTEGER NOT NULL, `avatarUrl` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pilot_profiles_email` ON `pilot_profiles` (`email`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `flight_logs` (`id` TEXT NOT NULL, `filePath` TEXT NOT NULL, `detectedAtEpochMs` INTEGER NOT NULL, `status` TEXT NOT NULL, `pilotId` TEXT NOT NULL, `pilotName` TEXT NOT NULL, `pilotEmail` TEXT NOT NULL, `parsedFramesJsonPath` TEXT, `parseSourceFingerprint` TEXT, `parseSourceLastModified` INTEGER, `parseSourceFileSize` INTEGER, `parseStartEpochMs` INTEGER, `parseThumbnailPath` TEXT, `parseDurationSeconds` REAL, `parseDroneName` TEXT, `parseDroneSerial` TEXT, `syncErrorMessage` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flight_logs_status` ON `flight_logs` (`status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flight_logs_pilotId` ON `flight_logs` (`pilotId`)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_flight_logs_filePath` ON `flight_logs` (`filePath`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_identities` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `accountName` TEXT, `imageUrl` TEXT, `isAdmin` INTEGER NOT NULL, `demoEnabled` INTEGER NOT NULL, `offlinePin` TEXT NOT NULL, `email` TEXT, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `login_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subjectId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `email` TEXT, `loggedInAtEpochMs` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_login_sessions_loggedInAtEpochMs` ON `login_sessions` (`loggedInAtEpochMs`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_login_sessions_subjectId` ON `login_sessions` (`subjectId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_runs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startedAtEpochMs` INTEGER NOT NULL, `finishedAtEpochMs` INTEGER, `trigger` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_runs_startedAtEpochMs` ON `sync_runs` (`startedAtEpochMs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_run_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `runId` INTEGER NOT NULL, `logId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `outcome` TEXT NOT NULL, `errorText` TEXT, `recordedAtEpochMs` INTEGER NOT NULL, FOREIGN KEY(`runId`) REFERENCES `sync_runs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_run_items_runId` ON `sync_run_items` (`runId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '94364cc03250aa2e22f916bafa3464fd')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `pilot_profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `flight_logs`")
        connection.execSQL("DROP TABLE IF EXISTS `user_identities`")
        connection.execSQL("DROP TABLE IF EXISTS `login_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_runs`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_run_items`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsPilotProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPilotProfiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("pinHash", TableInfo.Column("pinHash", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("lastLoginAtEpochMs", TableInfo.Column("lastLoginAtEpochMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPilotProfiles.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPilotProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPilotProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPilotProfiles.add(TableInfo.Index("index_pilot_profiles_email", true,
            listOf("email"), listOf("ASC")))
        val _infoPilotProfiles: TableInfo = TableInfo("pilot_profiles", _columnsPilotProfiles,
            _foreignKeysPilotProfiles, _indicesPilotProfiles)
        val _existingPilotProfiles: TableInfo = read(connection, "pilot_profiles")
        if (!_infoPilotProfiles.equals(_existingPilotProfiles)) {
          return ValidationResult(false, """
              |pilot_profiles(com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity).
              | Expected:
              |${_infoPilotProfiles}
              | Found:
              |${_existingPilotProfiles}
              """.trimMargin())
        }
        val _columnsFlightLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("detectedAtEpochMs", TableInfo.Column("detectedAtEpochMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("pilotId", TableInfo.Column("pilotId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("pilotName", TableInfo.Column("pilotName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("pilotEmail", TableInfo.Column("pilotEmail", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parsedFramesJsonPath", TableInfo.Column("parsedFramesJsonPath",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseSourceFingerprint", TableInfo.Column("parseSourceFingerprint",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseSourceLastModified", TableInfo.Column("parseSourceLastModified",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseSourceFileSize", TableInfo.Column("parseSourceFileSize",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseStartEpochMs", TableInfo.Column("parseStartEpochMs", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseThumbnailPath", TableInfo.Column("parseThumbnailPath", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseDurationSeconds", TableInfo.Column("parseDurationSeconds",
            "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseDroneName", TableInfo.Column("parseDroneName", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("parseDroneSerial", TableInfo.Column("parseDroneSerial", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogs.put("syncErrorMessage", TableInfo.Column("syncErrorMessage", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightLogs: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightLogs.add(TableInfo.Index("index_flight_logs_status", false, listOf("status"),
            listOf("ASC")))
        _indicesFlightLogs.add(TableInfo.Index("index_flight_logs_pilotId", false, listOf("pilotId"),
            listOf("ASC")))
        _indicesFlightLogs.add(TableInfo.Index("index_flight_logs_filePath", true,
            listOf("filePath"), listOf("ASC")))
        val _infoFlightLogs: TableInfo = TableInfo("flight_logs", _columnsFlightLogs,
            _foreignKeysFlightLogs, _indicesFlightLogs)
        val _existingFlightLogs: TableInfo = read(connection, "flight_logs")
        if (!_infoFlightLogs.equals(_existingFlightLogs)) {
          return ValidationResult(false, """
              |flight_logs(com.elvitec.curo.flightlog.core.database.entity.FlightLogEntity).
              | Expected:
              |${_infoFlightLogs}
              | Found:
              |${_existingFlightLogs}
              """.trimMargin())
        }
        val _columnsUserIdentities: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserIdentities.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("accountName", TableInfo.Column("accountName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("isAdmin", TableInfo.Column("isAdmin", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("demoEnabled", TableInfo.Column("demoEnabled", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("offlinePin", TableInfo.Column("offlinePin", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserIdentities.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserIdentities: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserIdentities: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserIdentities: TableInfo = TableInfo("user_identities", _columnsUserIdentities,
            _foreignKeysUserIdentities, _indicesUserIdentities)
        val _existingUserIdentities: TableInfo = read(connection, "user_identities")
        if (!_infoUserIdentities.equals(_existingUserIdentities)) {
          return ValidationResult(false, """
              |user_identities(com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity).
              | Expected:
              |${_infoUserIdentities}
              | Found:
              |${_existingUserIdentities}
              """.trimMargin())
        }
        val _columnsLoginSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLoginSessions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginSessions.put("subjectId", TableInfo.Column("subjectId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginSessions.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginSessions.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLoginSessions.put("loggedInAtEpochMs", TableInfo.Column("loggedInAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLoginSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLoginSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLoginSessions.add(TableInfo.Index("index_login_sessions_loggedInAtEpochMs", false,
            listOf("loggedInAtEpochMs"), listOf("ASC")))
        _indicesLoginSessions.add(TableInfo.Index("index_login_sessions_subjectId", false,
            listOf("subjectId"), listOf("ASC")))
        val _infoLoginSessions: TableInfo = TableInfo("login_sessions", _columnsLoginSessions,
            _foreignKeysLoginSessions, _indicesLoginSessions)
        val _existingLoginSessions: TableInfo = read(connection, "login_sessions")
        if (!_infoLoginSessions.equals(_existingLoginSessions)) {
          return ValidationResult(false, """
              |login_sessions(com.elvitec.curo.flightlog.core.database.entity.LoginSessionEntity).
              | Expected:
              |${_infoLoginSessions}
              | Found:
              |${_existingLoginSessions}
              """.trimMargin())
        }
        val _columnsSyncRuns: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncRuns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRuns.put("startedAtEpochMs", TableInfo.Column("startedAtEpochMs", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRuns.put("finishedAtEpochMs", TableInfo.Column("finishedAtEpochMs", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRuns.put("trigger", TableInfo.Column("trigger", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncRuns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncRuns: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSyncRuns.add(TableInfo.Index("index_sync_runs_startedAtEpochMs", false,
            listOf("startedAtEpochMs"), listOf("ASC")))
        val _infoSyncRuns: TableInfo = TableInfo("sync_runs", _columnsSyncRuns, _foreignKeysSyncRuns,
            _indicesSyncRuns)
        val _existingSyncRuns: TableInfo = read(connection, "sync_runs")
        if (!_infoSyncRuns.equals(_existingSyncRuns)) {
          return ValidationResult(false, """
              |sync_runs(com.elvitec.curo.flightlog.core.database.entity.SyncRunEntity).
              | Expected:
              |${_infoSyncRuns}
              | Found:
              |${_existingSyncRuns}
              """.trimMargin())
        }
        val _columnsSyncRunItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncRunItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("runId", TableInfo.Column("runId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("logId", TableInfo.Column("logId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("outcome", TableInfo.Column("outcome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("errorText", TableInfo.Column("errorText", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncRunItems.put("recordedAtEpochMs", TableInfo.Column("recordedAtEpochMs",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncRunItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysSyncRunItems.add(TableInfo.ForeignKey("sync_runs", "CASCADE", "NO ACTION",
            listOf("runId"), listOf("id")))
        val _indicesSyncRunItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSyncRunItems.add(TableInfo.Index("index_sync_run_items_runId", false,
            listOf("runId"), listOf("ASC")))
        val _infoSyncRunItems: TableInfo = TableInfo("sync_run_items", _columnsSyncRunItems,
            _foreignKeysSyncRunItems, _indicesSyncRunItems)
        val _existingSyncRunItems: TableInfo = read(connection, "sync_run_items")
        if (!_infoSyncRunItems.equals(_existingSyncRunItems)) {
          return ValidationResult(false, """
              |sync_run_items(com.elvitec.curo.flightlog.core.database.entity.SyncRunItemEntity).
              | Expected:
              |${_infoSyncRunItems}
              | Found:
              |${_existingSyncRunItems}
              """.trimMargin())
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "pilot_profiles",
        "flight_logs", "user_identities", "login_sessions", "sync_runs", "sync_run_items")
  }

  public override fun clearAllTables() {
    super.performClear(true, "pilot_profiles", "flight_logs", "user_identities", "login_sessions",
        "sync_runs", "sync_run_items")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PilotDao::class, PilotDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightLogDao::class, FlightLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserIdentityDao::class, UserIdentityDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoginSessionDao::class, LoginSessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncRunDao::class, SyncRunDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun pilotDao(): PilotDao = _pilotDao.value

  public override fun flightLogDao(): FlightLogDao = _flightLogDao.value

  public override fun userIdentityDao(): UserIdentityDao = _userIdentityDao.value

  public override fun loginSessionDao(): LoginSessionDao = _loginSessionDao.value

  public override fun syncRunDao(): SyncRunDao = _syncRunDao.value
}
