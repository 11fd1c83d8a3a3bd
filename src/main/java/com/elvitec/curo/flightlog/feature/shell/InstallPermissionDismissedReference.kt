/*
 * Exposes AppUpdateViewModel.onInstallPermissionDismissed as a no-argument function value bound to
 * one receiver object.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class InstallPermissionDismissedReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AppUpdateViewModel::class.java,
    "onInstallPermissionDismissed",
    "onInstallPermissionDismissed()V",
    0,
), () -> Any? {
    /**
     * The receiver is cast on every call, so it must be an AppUpdateViewModel.
     */
    override fun invoke() {
        (this.receiver as AppUpdateViewModel).onInstallPermissionDismissed()
    }
}
