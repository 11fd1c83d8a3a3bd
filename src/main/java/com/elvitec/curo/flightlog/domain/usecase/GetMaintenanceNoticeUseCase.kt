/*
 * Returns the maintenance message from the app update config, or null when there is none.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.repo.AppUpdateConfigRepository
import javax.inject.Inject

class GetMaintenanceNoticeUseCase @Inject constructor(
    private val appUpdateConfigRepository: AppUpdateConfigRepository,
) {
    suspend operator fun invoke(): String? {
        // Same wait as in CheckAppUpdateUseCase, so the message is read only after this returns.
        appUpdateConfigRepository.awaitConfigReady()
        return appUpdateConfigRepository.getMaintenanceMessage()
    }
}
