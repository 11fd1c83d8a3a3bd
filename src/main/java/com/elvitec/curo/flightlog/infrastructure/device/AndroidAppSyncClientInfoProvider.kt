package com.elvitec.curo.flightlog.infrastructure.device

import android.os.Build
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfo
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfoProvider
import com.elvitec.curo.flightlog.domain.flightlog.RcFirmwareVersion
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Describes this app build and the controller or phone it runs on, for the `app` block of each
 * synced flight.
 */
@Singleton
class AndroidAppSyncClientInfoProvider @Inject constructor() : AppSyncClientInfoProvider {
    override fun current(): AppSyncClientInfo = AppSyncClientInfo(
        version = APP_VERSION_NAME,
        build = APP_VERSION_CODE,
        deviceName = Build.DEVICE.orEmpty(),
        manufacturer = Build.MANUFACTURER.orEmpty(),
        model = Build.MODEL.orEmpty(),
        osVersion = Build.VERSION.RELEASE.orEmpty(),
        osSdkInt = Build.VERSION.SDK_INT,
        // On a DJI remote controller the system build string carries its firmware version.
        firmwareVersion = RcFirmwareVersion.pick(listOfNotNull(Build.DISPLAY, Build.VERSION.INCREMENTAL)),
    )

    private companion object {
        // Same as the manifest's versionName / versionCode.
        const val APP_VERSION_NAME = "1.0.0-beta.17"
        const val APP_VERSION_CODE = 17
    }
}
