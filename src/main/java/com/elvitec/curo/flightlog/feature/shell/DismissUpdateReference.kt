/*
 * Wraps AppUpdateViewModel.onDismissUpdate as a no-argument callable on the receiver supplied at
 * construction.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissUpdateReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    AppUpdateViewModel::class.java,
    "onDismissUpdate",
    "onDismissUpdate()V",
    0,
), () -> Any? {
    /**
     * Invoking casts that receiver first, so it must be an AppUpdateViewModel.
     */
    override fun invoke() {
        (this.receiver as AppUpdateViewModel).onDismissUpdate()
    }
}
