package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.appupdate.AppUpdateInfo

interface AppUpdateConfigRepository {
    fun getAppUpdateInfo(): AppUpdateInfo?
    fun getMaintenanceMessage(): String?

    /**
     * Both getters give null when remote config holds no value; awaitConfigReady is the only
     * suspending member.
     */
    suspend fun awaitConfigReady()
}
