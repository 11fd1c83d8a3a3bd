/*
 * Pilot profiles as a flow, plus a suspending PIN check, last-login touch and removal by pilot id.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.PilotProfile
import kotlinx.coroutines.flow.Flow

interface PilotRepository {
    fun observePilots(): Flow<List<PilotProfile>>
    suspend fun verifyPin(pilotId: String, pin: String): Boolean
    suspend fun touchLastLogin(pilotId: String)
    suspend fun removePilot(pilotId: String)
}
