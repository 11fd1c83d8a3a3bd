/*
 * Returns remote update info only when it exists, has a non-blank version name and download URL,
 * and the comparator judges it newer than the running version; otherwise returns null.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.appupdate.AppUpdateInfo
import com.elvitec.curo.flightlog.domain.appupdate.AppVersionComparator
import com.elvitec.curo.flightlog.domain.repo.AppUpdateConfigRepository
import javax.inject.Inject

class CheckAppUpdateUseCase @Inject constructor(
    private val appUpdateConfigRepository: AppUpdateConfigRepository,
) {
    suspend operator fun invoke(currentVersionName: String): AppUpdateInfo? {
        appUpdateConfigRepository.awaitConfigReady()
        val info = appUpdateConfigRepository.getAppUpdateInfo() ?: return null
        // A blank version or URL cannot be offered, so it counts as no update.
        if (info.versionName.isBlank() || info.downloadUrl.isBlank()) return null
        return if (AppVersionComparator.isRemoteNewer(currentVersionName, info.versionName)) info else null
    }
}
