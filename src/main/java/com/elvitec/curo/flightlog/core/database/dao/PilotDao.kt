/*
 * Room access to stored pilot profiles: save one, watch the list, fetch or delete one by id, and
 * stamp its last login time.
 */
package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elvitec.curo.flightlog.core.database.entity.PilotProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PilotDao {
    /**
     * REPLACE deletes any row whose key clashes and then inserts the new one, so every column is
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PilotProfileEntity)

    /**
     * Most recent login comes first.
     */
    @Query("SELECT * FROM pilot_profiles ORDER BY lastLoginAtEpochMs DESC, createdAtEpochMs DESC")
    fun observeAll(): Flow<List<PilotProfileEntity>>

    @Query("SELECT * FROM pilot_profiles WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): PilotProfileEntity?

    @Query("UPDATE pilot_profiles SET lastLoginAtEpochMs = :epochMs WHERE id = :id")
    suspend fun updateLastLogin(
        id: String,
        epochMs: Long,
    )

    @Query("DELETE FROM pilot_profiles WHERE id = :id")
    suspend fun deleteById(id: String)
}
