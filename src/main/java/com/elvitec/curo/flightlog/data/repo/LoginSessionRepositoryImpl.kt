/*
 * Stores each login as a session row and later answers which pilot was logged in at a given time.
 * recordLogin copies the session fields into a new entity, and resolveAssignedPilot reads one back
 * from the DAO.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao
import com.elvitec.curo.flightlog.core.database.entity.LoginSessionEntity
import com.elvitec.curo.flightlog.domain.model.AssignedPilot
import com.elvitec.curo.flightlog.domain.model.LoginSession
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import javax.inject.Inject

class LoginSessionRepositoryImpl @Inject constructor(
    private val loginSessionDao: LoginSessionDao,
) : LoginSessionRepository {

    override suspend fun recordLogin(session: LoginSession) {
        loginSessionDao.insert(
            LoginSessionEntity(
                subjectId = session.subjectId,
                displayName = session.displayName,
                email = session.email,
                loggedInAtEpochMs = session.loggedInAtEpochMs,
            ),
        )
    }

    /**
     * The session's subjectId becomes the pilot id. When the DAO finds no session for that time,
     * the result is null.
     */
    override suspend fun resolveAssignedPilot(atEpochMs: Long): AssignedPilot? =
        loginSessionDao.findLatestAtOrBefore(atEpochMs)?.let { entity ->
            AssignedPilot(
                id = entity.subjectId,
                displayName = entity.displayName,
                email = entity.email,
            )
        }
}
