/*
 * Holds a pilot's id, display name and optional email and avatar; last login defaults to 0.
 */
package com.elvitec.curo.flightlog.domain.model

data class PilotProfile(
    val id: String,
    val displayName: String,
    val email: String?,
    val lastLoginAtEpochMs: Long = 0L,
    val avatarUrl: String? = null
)
