package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.elvitec.curo.flightlog.core.database.entity.LoginSessionEntity
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LoginSessionDao_Impl(
  __db: RoomDatabase,
) : LoginSessionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLoginSessionEntity: EntityInsertAdapter<LoginSessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLoginSessionEntity = object : EntityInsertAdapter<LoginSessionEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `login_sessions` (`id`,`subjectId`,`displayName`,`email`,`loggedInAtEpochMs`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LoginSessionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.subjectId)
        statement.bindText(3, entity.displayName)
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEmail)
        }
        statement.bindLong(5, entity.loggedInAtEpochMs)
      }
    }
  }

  public override suspend fun insert(entity: LoginSessionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfLoginSessionEntity.insertAndReturnId(_connection, entity)
    _result
  }

  public override suspend fun findLatestAtOrBefore(atEpochMs: Long): LoginSessionEntity? {
    val _sql: String = "\n        SELECT * FROM login_sessions\n        WHERE loggedInAtEpochMs <= ?\n        ORDER BY loggedInAtEpochMs DESC\n        LIMIT 1\n        "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, atEpochMs)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSubjectId: Int = getColumnIndexOrThrow(_stmt, "subjectId")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfLoggedInAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "loggedInAtEpochMs")
        val _result: LoginSessionEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSubjectId: String
          _tmpSubjectId = _stmt.getText(_columnIndexOfSubjectId)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpLoggedInAtEpochMs: Long
          _tmpLoggedInAtEpochMs = _stmt.getLong(_columnIndexOfLoggedInAtEpochMs)
          _result = LoginSessionEntity(_tmpId,_tmpSubjectId,_tmpDisplayName,_tmpEmail,_tmpLoggedInAtEpochMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
