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
     * Emits null while no row has isCurrent = 1. If several rows do, LIMIT 1 picks one of them.
     */
    @Query("SELECT * FROM user_identity WHERE isCurrent = 1 LIMIT 1")
    fun observeCurrent(): Flow<UserIdentityEntity?>

    @Query("UPDATE user_identity SET lastAuthenticatedAtEpochMs = :updatedAtEpochMs WHERE id = :id")
    suspend fun touch(id: String, updatedAtEpochMs: Long)

    /**
     * A null offlinePin clears the stored PIN. The authentication time is updated either way.
     */
    @Query("UPDATE user_identity SET offlinePin = :offlinePin, lastAuthenticatedAtEpochMs = :updatedAtEpochMs WHERE id = :userId")
    suspend fun updateOfflinePin(userId: String, offlinePin: String?, updatedAtEpochMs: Long)

    @Query("SELECT * FROM user_identity WHERE isCurrent = 1 LIMIT 1")
    suspend fun getCurrent(): UserIdentityEntity?

    @Query("SELECT * FROM user_identity WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): UserIdentityEntity?

    @Query("SELECT * FROM user_identity ORDER BY isCurrent DESC, lastAuthenticatedAtEpochMs DESC")
    fun observeAll(): Flow<List<UserIdentityEntity>>

    /**
     * REPLACE deletes the row with the same key and inserts the new one, so every column takes the
     * entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UserIdentityEntity)

    @Query("DELETE FROM user_identity WHERE id = :id")
    suspend fun deleteById(id: String)
}
