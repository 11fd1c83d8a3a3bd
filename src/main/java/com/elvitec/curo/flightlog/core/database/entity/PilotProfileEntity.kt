/*
 * Defines the Room table pilot_profiles, with one row per pilot keyed by a string id.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * email and avatarUrl are nullable but have no defaults, so every constructor call must pass them,
 * even as null.
 */
@Entity(tableName = "pilot_profiles")
data class PilotProfileEntity(
    @PrimaryKey val id: String,
    val displayName: String,
    val email: String?,
    val pinHash: String,
    val createdAtEpochMs: Long,
    val lastLoginAtEpochMs: Long,
    val avatarUrl: String?
)
