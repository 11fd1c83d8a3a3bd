/*
 * Defines the Room table login_sessions, holding one row per recorded login.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert.
 */
@Entity(tableName = "login_sessions")
data class LoginSessionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val subjectId: String,
    val displayName: String,
    val email: String?,
    val loggedInAtEpochMs: Long
)
