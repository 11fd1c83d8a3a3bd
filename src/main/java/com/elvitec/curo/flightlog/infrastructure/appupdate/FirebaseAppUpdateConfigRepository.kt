/*
 * Reads app-update and maintenance settings from FirebaseRemoteConfigProvider and turns them into
 * domain values, logging each raw value read. awaitConfigReady only delegates to the provider's
 * awaitReady. The two getters read the provider synchronously and do not wait for it themselves.
 * An update is offered only when both a version and a link are present, and the link is rewritten
 * by GoogleDriveUrlNormalizer before it is returned.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate

import com.elvitec.curo.flightlog.domain.appupdate.AppUpdateInfo
import com.elvitec.curo.flightlog.domain.repo.AppUpdateConfigRepository
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirebaseAppUpdateConfigRepository @Inject constructor(
    private val remoteConfigProvider: FirebaseRemoteConfigProvider
) : AppUpdateConfigRepository {

    override suspend fun awaitConfigReady() {
        remoteConfigProvider.awaitReady()
    }

    /**
     * Returns null when either the version or the link is blank; the release note may still be
     * blank in the returned AppUpdateInfo.
     */
    override fun getAppUpdateInfo(): AppUpdateInfo? {
        val version = remoteConfigProvider.appVersion()
        val link = remoteConfigProvider.appLink()
        val note = remoteConfigProvider.appReleaseNote()
        val force = remoteConfigProvider.appUpdateRequired()

        Timber.tag(TAG).i(
            "Doc app update config: app_version=%s | app_link=%s | app_release_note=%s | app_update_required=%s",
            version.ifBlank { "(empty)" },
            link.ifBlank { "(empty)" },
            note.ifBlank { "(empty)" },
            force
        )

        if (version.isBlank() || link.isBlank()) {
            Timber.tag(TAG).i("Bo qua check update: thieu app_version hoac app_link")
            return null
        }

        val directLink = GoogleDriveUrlNormalizer.toDirectDownloadUrl(link)
        Timber.tag(TAG).d("app_link direct download=%s", directLink)

        return AppUpdateInfo(
            version,
            directLink,
            note,
            force
        )
    }

    /**
     * Null means maintenance is off; when it is enabled with a blank message, the default text is
     * returned, so an enabled state always yields a non-null string.
     */
    override fun getMaintenanceMessage(): String? {
        val enabled = remoteConfigProvider.maintenanceEnabled()
        val message = remoteConfigProvider.maintenanceMessage()

        Timber.tag(TAG).i(
            "Doc maintenance config: enabled=%s | message=%s",
            enabled,
            message.ifBlank { "(empty)" }
        )

        return when {
            !enabled -> null
            message.isBlank() -> DEFAULT_MAINTENANCE_MESSAGE
            else -> message
        }
    }

    private companion object {
        const val TAG = "AppUpdateConfig"
        const val DEFAULT_MAINTENANCE_MESSAGE =
            "Curo Sync is temporarily under maintenance. Please try again later."
    }
}
