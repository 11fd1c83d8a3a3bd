/*
 * Changes the offline PIN by checking both PINs' format, then checking the current PIN against the
 * stored one, then saving the new one, and returns a result for whichever step stops it.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository

import javax.inject.Inject

class ResetOfflinePinUseCase @Inject constructor(
    private val identityRepository: IdentityRepository,
) {
    suspend operator fun invoke(
        currentPin: String,
        newPin: String,
    ): ResetOfflinePinResult {
        // A malformed PIN stops here, before any repository call, and gives InvalidPin even when
        // it is the current PIN.
        if (!OfflinePinRules.isValid(currentPin) || !OfflinePinRules.isValid(newPin)) {
            return ResetOfflinePinResult.InvalidPin
        }
        if (!identityRepository.matchesOfflinePin(currentPin)) {
            return ResetOfflinePinResult.IncorrectCurrentPin
        }
        return if (identityRepository.saveOfflinePin(newPin)) {
            ResetOfflinePinResult.Success
        } else {
            ResetOfflinePinResult.SaveFailed
        }
    }
}
