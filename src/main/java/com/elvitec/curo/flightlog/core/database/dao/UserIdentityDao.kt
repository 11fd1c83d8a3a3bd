package com.elvitec.curo.flightlog.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface UserIdentityDao {
    /**
     * The current identity is the one authenticated last (highest updatedAtEpochMs); emits null
     * while the table is empty.
     */
    @Query("SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC LIMIT 1")
    fun observeCurrent(): Flow<UserIdentityEntity?>

    @Query("UPDATE user_identities SET updatedAtEpochMs = :updatedAtEpochMs WHERE id = :id")
    suspend fun touch(id: String, updatedAtEpochMs: Long)

    /**
     * An empty offlinePin clears the stored PIN. The authentication time is updated either way.
     */
    @Query("UPDATE user_identities SET offlinePin = :offlinePin, updatedAtEpochMs = :updatedAtEpochMs WHERE id = :userId")
    suspend fun updateOfflinePin(userId: String, offlinePin: String, updatedAtEpochMs: Long)

    @Query("SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC LIMIT 1")
    suspend fun getCurrent(): UserIdentityEntity?

    @Query("SELECT * FROM user_identities WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): UserIdentityEntity?

    @Query("SELECT * FROM user_identities ORDER BY updatedAtEpochMs DESC")
    fun observeAll(): Flow<List<UserIdentityEntity>>

    /**
     * REPLACE deletes the row with the same key and inserts the new one, so every column takes the
     * entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserIdentityEntity)

    @Query("DELETE FROM user_identities WHERE id = :id")
    suspend fun deleteById(id: String)
}
