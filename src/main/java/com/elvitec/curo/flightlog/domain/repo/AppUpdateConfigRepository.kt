package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.appupdate.AppUpdateInfo

interface AppUpdateConfigRepository {
    val appUpdateInfo: AppUpdateInfo
    val maintenanceMessage: String

    /**
     * Both properties are non-nullable, and awaitConfigReady is the only suspending member.
     */
    suspend fun awaitConfigReady()
}
