/*
 * Records who signed in, their name, optional email and login time.
 */
package com.elvitec.curo.flightlog.domain.model

data class LoginSession(
    val subjectId: String,
    val displayName: String,
    val email: String?,
    val loggedInAtEpochMs: Long,
)
