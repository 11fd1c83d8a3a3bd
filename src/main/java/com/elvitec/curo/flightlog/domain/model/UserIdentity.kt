/*
 * Immutable user record; email and update time default to null and 0L when omitted.
 */
package com.elvitec.curo.flightlog.domain.model

data class UserIdentity(
    val id: String,
    val name: String,
    val accountName: String?,
    val imageUrl: String?,
    val isAdmin: Boolean,
    val demoEnabled: Boolean,
    val offlinePin: String,
    val email: String? = null,
    val updatedAtEpochMs: Long = 0L
)
