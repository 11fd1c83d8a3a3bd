/*
 * Room row for a user identity, keyed by a string id the caller supplies, with times stored in
 * epoch milliseconds.
 */
package com.elvitec.curo.flightlog.core.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only email has a default (null), so every other field must be passed when building a row.
 */
@Entity(tableName = "user_identities")
data class UserIdentityEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val accountName: String?,
    val imageUrl: String?,
    val isAdmin: Boolean,
    val demoEnabled: Boolean,
    val offlinePin: String,
    val email: String? = null,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
)
