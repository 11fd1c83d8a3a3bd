/*
 * Saves an offline PIN straight through the identity repository, with no format check here, and
 * returns whether saving succeeded.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.repo.IdentityRepository

import javax.inject.Inject

class SaveOfflinePinUseCase @Inject constructor(
    private val identityRepository: IdentityRepository,
) {
    suspend operator fun invoke(pin: String): Boolean =
        identityRepository.saveOfflinePin(pin)
}
