package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.elvitec.curo.flightlog.core.database.entity.LoginSessionEntity

@Dao
interface LoginSessionDao {
    /**
     * Returns the new row id; an entity id of 0 makes SQLite assign one.
     */
    @Insert
    suspend fun insert(entity: LoginSessionEntity): Long

    /**
     * Returns the latest session whose login time is at or before [atEpochMs],
     * or null when no session qualifies.
     */
    @Query(
        """
        SELECT * FROM login_sessions
        WHERE loggedInAtEpochMs <= :atEpochMs
        ORDER BY loggedInAtEpochMs DESC
        LIMIT 1
        """,
    )
    suspend fun findLatestAtOrBefore(atEpochMs: Long): LoginSessionEntity?
}
