/*
 * Exposes AppUpdateViewModel.openInstallPermissionSettings as a no-argument function value bound
 * to the receiver given at construction.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenInstallPermissionSettingsReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AppUpdateViewModel::class.java,
    "openInstallPermissionSettings",
    "openInstallPermissionSettings()V",
    0,
), () -> Any? {
    /**
     * Each call casts that receiver, so anything but an AppUpdateViewModel throws.
     */
    override fun invoke() {
        (this.receiver as AppUpdateViewModel).openInstallPermissionSettings()
    }
}
