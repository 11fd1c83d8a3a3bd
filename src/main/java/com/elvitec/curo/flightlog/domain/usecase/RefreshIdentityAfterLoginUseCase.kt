/*
 * Refreshes the user's identity through the identity repository, then records a login session
 * built from it and stamped with the current wall-clock time, and returns the refreshed identity.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.model.LoginSession
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository

import javax.inject.Inject

class RefreshIdentityAfterLoginUseCase @Inject constructor(
    private val identityRepository: IdentityRepository,
    private val loginSessionRepository: LoginSessionRepository,
) {
    suspend operator fun invoke(): UserIdentity {
        val identity = identityRepository.refreshIdentity()
        // This runs only after the refresh returns, so a refresh that throws records no session,
        // and a failing recordLogin keeps the identity from being returned.
        loginSessionRepository.recordLogin(
            LoginSession(
                subjectId = identity.id,
                displayName = identity.name,
                email = identity.displayEmailOrNull,
                loggedInAtEpochMs = System.currentTimeMillis(),
            ),
        )
        return identity
    }
}
