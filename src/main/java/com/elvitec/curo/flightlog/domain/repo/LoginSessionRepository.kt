/*
 * Records login sessions and resolves the assigned pilot for a given epoch time, possibly none.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.LoginSession

interface LoginSessionRepository {
    suspend fun recordLogin(session: LoginSession)
    suspend fun resolveAssignedPilot(atEpochMs: Long): AssignedPilot?
}
