package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserIdentityDao_Impl(
  __db: RoomDatabase,
) : UserIdentityDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserIdentityEntity: EntityInsertAdapter<UserIdentityEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserIdentityEntity = object : EntityInsertAdapter<UserIdentityEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_identities` (`id`,`name`,`accountName`,`imageUrl`,`isAdmin`,`demoEnabled`,`offlinePin`,`email`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserIdentityEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpAccountName: String? = entity.accountName
        if (_tmpAccountName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpAccountName)
        }
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpImageUrl)
        }
        val _tmpIsAdmin: Int = if (entity.isAdmin) 1 else 0
        statement.bindLong(5, _tmpIsAdmin.toLong())
        val _tmpDemoEnabled: Int = if (entity.demoEnabled) 1 else 0
        statement.bindLong(6, _tmpDemoEnabled.toLong())
        statement.bindText(7, entity.offlinePin)
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEmail)
        }
        statement.bindLong(9, entity.createdAtEpochMs)
        statement.bindLong(10, entity.updatedAtEpochMs)
      }
    }
  }

  public override fun observeCurrent(): Flow<UserIdentityEntity?> {
    val _sql: String = "SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("user_identities")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountName: Int = getColumnIndexOrThrow(_stmt, "accountName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfDemoEnabled: Int = getColumnIndexOrThrow(_stmt, "demoEnabled")
        val _columnIndexOfOfflinePin: Int = getColumnIndexOrThrow(_stmt, "offlinePin")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: UserIdentityEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAccountName: String?
          if (_stmt.isNull(_columnIndexOfAccountName)) {
            _tmpAccountName = null
          } else {
            _tmpAccountName = _stmt.getText(_columnIndexOfAccountName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsAdmin: Boolean
          val _tmp_isAdmin: Int
          _tmp_isAdmin = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp_isAdmin != 0
          val _tmpDemoEnabled: Boolean
          val _tmp_demoEnabled: Int
          _tmp_demoEnabled = _stmt.getLong(_columnIndexOfDemoEnabled).toInt()
          _tmpDemoEnabled = _tmp_demoEnabled != 0
          val _tmpOfflinePin: String
          _tmpOfflinePin = _stmt.getText(_columnIndexOfOfflinePin)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = UserIdentityEntity(_tmpId,_tmpName,_tmpAccountName,_tmpImageUrl,_tmpIsAdmin,_tmpDemoEnabled,_tmpOfflinePin,_tmpEmail,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun touch(id: String, updatedAtEpochMs: Long): Unit {
    val _sql: String = "UPDATE user_identities SET updatedAtEpochMs = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAtEpochMs)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateOfflinePin(
    userId: String,
    offlinePin: String,
    updatedAtEpochMs: Long,
  ): Unit {
    val _sql: String = "UPDATE user_identities SET offlinePin = ?, updatedAtEpochMs = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, offlinePin)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAtEpochMs)
        _argIndex = 3
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCurrent(): UserIdentityEntity? {
    val _sql: String = "SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountName: Int = getColumnIndexOrThrow(_stmt, "accountName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfDemoEnabled: Int = getColumnIndexOrThrow(_stmt, "demoEnabled")
        val _columnIndexOfOfflinePin: Int = getColumnIndexOrThrow(_stmt, "offlinePin")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: UserIdentityEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAccountName: String?
          if (_stmt.isNull(_columnIndexOfAccountName)) {
            _tmpAccountName = null
          } else {
            _tmpAccountName = _stmt.getText(_columnIndexOfAccountName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsAdmin: Boolean
          val _tmp_isAdmin: Int
          _tmp_isAdmin = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp_isAdmin != 0
          val _tmpDemoEnabled: Boolean
          val _tmp_demoEnabled: Int
          _tmp_demoEnabled = _stmt.getLong(_columnIndexOfDemoEnabled).toInt()
          _tmpDemoEnabled = _tmp_demoEnabled != 0
          val _tmpOfflinePin: String
          _tmpOfflinePin = _stmt.getText(_columnIndexOfOfflinePin)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = UserIdentityEntity(_tmpId,_tmpName,_tmpAccountName,_tmpImageUrl,_tmpIsAdmin,_tmpDemoEnabled,_tmpOfflinePin,_tmpEmail,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): UserIdentityEntity? {
    val _sql: String = "SELECT * FROM user_identities WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountName: Int = getColumnIndexOrThrow(_stmt, "accountName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfDemoEnabled: Int = getColumnIndexOrThrow(_stmt, "demoEnabled")
        val _columnIndexOfOfflinePin: Int = getColumnIndexOrThrow(_stmt, "offlinePin")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: UserIdentityEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAccountName: String?
          if (_stmt.isNull(_columnIndexOfAccountName)) {
            _tmpAccountName = null
          } else {
            _tmpAccountName = _stmt.getText(_columnIndexOfAccountName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsAdmin: Boolean
          val _tmp_isAdmin: Int
          _tmp_isAdmin = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp_isAdmin != 0
          val _tmpDemoEnabled: Boolean
          val _tmp_demoEnabled: Int
          _tmp_demoEnabled = _stmt.getLong(_columnIndexOfDemoEnabled).toInt()
          _tmpDemoEnabled = _tmp_demoEnabled != 0
          val _tmpOfflinePin: String
          _tmpOfflinePin = _stmt.getText(_columnIndexOfOfflinePin)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result = UserIdentityEntity(_tmpId,_tmpName,_tmpAccountName,_tmpImageUrl,_tmpIsAdmin,_tmpDemoEnabled,_tmpOfflinePin,_tmpEmail,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAll(): Flow<List<UserIdentityEntity>> {
    val _sql: String = "SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC"
    return createFlow(__db, false, arrayOf("user_identities")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAccountName: Int = getColumnIndexOrThrow(_stmt, "accountName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfDemoEnabled: Int = getColumnIndexOrThrow(_stmt, "demoEnabled")
        val _columnIndexOfOfflinePin: Int = getColumnIndexOrThrow(_stmt, "offlinePin")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<UserIdentityEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserIdentityEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAccountName: String?
          if (_stmt.isNull(_columnIndexOfAccountName)) {
            _tmpAccountName = null
          } else {
            _tmpAccountName = _stmt.getText(_columnIndexOfAccountName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsAdmin: Boolean
          val _tmp_isAdmin: Int
          _tmp_isAdmin = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp_isAdmin != 0
          val _tmpDemoEnabled: Boolean
          val _tmp_demoEnabled: Int
          _tmp_demoEnabled = _stmt.getLong(_columnIndexOfDemoEnabled).toInt()
          _tmpDemoEnabled = _tmp_demoEnabled != 0
          val _tmpOfflinePin: String
          _tmpOfflinePin = _stmt.getText(_columnIndexOfOfflinePin)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item = UserIdentityEntity(_tmpId,_tmpName,_tmpAccountName,_tmpImageUrl,_tmpIsAdmin,_tmpDemoEnabled,_tmpOfflinePin,_tmpEmail,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun upsert(entity: UserIdentityEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserIdentityEntity.insert(_connection, entity)
  }

  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM user_identities WHERE id = ?"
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
