package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PilotDao_Impl(
  __db: RoomDatabase,
) : PilotDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPilotProfileEntity: EntityInsertAdapter<PilotProfileEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPilotProfileEntity = object : EntityInsertAdapter<PilotProfileEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `pilot_profiles` (`id`,`displayName`,`email`,`pinHash`,`createdAtEpochMs`,`lastLoginAtEpochMs`,`avatarUrl`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PilotProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.displayName)
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpEmail)
        }
        statement.bindText(4, entity.pinHash)
        statement.bindLong(5, entity.createdAtEpochMs)
        statement.bindLong(6, entity.lastLoginAtEpochMs)
        val _tmpAvatarUrl: String? = entity.avatarUrl
        if (_tmpAvatarUrl == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpAvatarUrl)
        }
      }
    }
  }

  public override suspend fun upsert(entity: PilotProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPilotProfileEntity.insert(_connection, entity)
  }

  public override fun observeAll(): Flow<List<PilotProfileEntity>> {
    val _sql: String = "SELECT * FROM pilot_profiles ORDER BY lastLoginAtEpochMs DESC, createdAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("pilot_profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfLastLoginAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "lastLoginAtEpochMs")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _result: MutableList<PilotProfileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PilotProfileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPinHash: String
          _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpLastLoginAtEpochMs: Long
          _tmpLastLoginAtEpochMs = _stmt.getLong(_columnIndexOfLastLoginAtEpochMs)
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          _item = PilotProfileEntity(_tmpId,_tmpDisplayName,_tmpEmail,_tmpPinHash,_tmpCreatedAtEpochMs,_tmpLastLoginAtEpochMs,_tmpAvatarUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): PilotProfileEntity? {
    val _sql: String = "SELECT * FROM pilot_profiles WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPinHash: Int = getColumnIndexOrThrow(_stmt, "pinHash")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfLastLoginAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "lastLoginAtEpochMs")
        val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
        val _result: PilotProfileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpPinHash: String
          _tmpPinHash = _stmt.getText(_columnIndexOfPinHash)
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpLastLoginAtEpochMs: Long
          _tmpLastLoginAtEpochMs = _stmt.getLong(_columnIndexOfLastLoginAtEpochMs)
          val _tmpAvatarUrl: String?
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
          }
          _result = PilotProfileEntity(_tmpId,_tmpDisplayName,_tmpEmail,_tmpPinHash,_tmpCreatedAtEpochMs,_tmpLastLoginAtEpochMs,_tmpAvatarUrl)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateLastLogin(id: String, epochMs: Long): Unit {
    val _sql: String = "\n        UPDATE pilot_profiles SET lastLoginAtEpochMs = ? WHERE id = ?\n        "
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, epochMs)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM pilot_profiles WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
