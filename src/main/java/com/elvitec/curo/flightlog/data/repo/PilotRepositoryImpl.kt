/*
 * Serves pilot data from the local DAO. It maps stored entities to domain profiles and checks PINs
 * by comparing SHA-256 hashes, never the raw PIN. It also stamps the last-login time and deletes
 * pilots. Only touchLastLogin uses the login session repository, passing it a session built from
 * the refreshed pilot row.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.dao.PilotDao
import com.elvitec.curo.flightlog.data.crypto.PinHasher
import com.elvitec.curo.flightlog.data.mapper.toDomain
import com.elvitec.curo.flightlog.domain.model.LoginSession
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import com.elvitec.curo.flightlog.domain.repo.PilotRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PilotRepositoryImpl @Inject constructor(
    private val pilotDao: PilotDao,
    private val loginSessionRepository: LoginSessionRepository,
) : PilotRepository {

    /**
     * Each list the DAO flow emits is converted entity by entity, so subscribers get a new profile
     * list whenever the DAO emits.
     */
    override fun observePilots(): Flow<List<PilotProfile>> =
        pilotDao.observeAll().map { entities -> entities.map { it.toDomain() } }

    override suspend fun verifyPin(pilotId: String, pin: String): Boolean {
        // An unknown pilot id counts as a failed check rather than an error.
        val entity = pilotDao.getById(pilotId) ?: return false
        return entity.pinHash == PinHasher.sha256(pin)
    }

    override suspend fun touchLastLogin(pilotId: String) {
        // The same timestamp goes to the DAO and into the session, so both records agree.
        val now = System.currentTimeMillis()
        pilotDao.updateLastLogin(pilotId, now)
        // Nach dem Update den aktuellen Snapshot holen, um displayName/email
        // für die Login-Session zu lesen.
        val entity = pilotDao.getById(pilotId) ?: return
        // Reached only if the row still exists after the update; otherwise no session is recorded.
        loginSessionRepository.recordLogin(
            LoginSession(
                entity.id,
                entity.displayName,
                entity.email,
                now,
            ),
        )
    }

    override suspend fun removePilot(pilotId: String) {
        pilotDao.deleteById(pilotId)
    }
}
