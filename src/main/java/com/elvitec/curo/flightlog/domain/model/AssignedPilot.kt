/*
 * Holds a pilot's id and display name; only email may be null.
 */
package com.elvitec.curo.flightlog.domain.model

data class AssignedPilot(
    val id: String,
    val displayName: String,
    val email: String?,
)
