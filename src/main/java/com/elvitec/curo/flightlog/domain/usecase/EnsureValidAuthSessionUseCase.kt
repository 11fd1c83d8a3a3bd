/*
 * Thin injectable wrapper around the auth session repository's token check.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import javax.inject.Inject

/** Ensures the access token is valid. */
class EnsureValidAuthSessionUseCase @Inject constructor(
    private val authSessionRepository: AuthSessionRepository,
) {
    /**
     * Returns the repository's Boolean as is, with no retry or handling.
     */
    suspend operator fun invoke(): Boolean =
        authSessionRepository.ensureAccessTokenValid()
}
