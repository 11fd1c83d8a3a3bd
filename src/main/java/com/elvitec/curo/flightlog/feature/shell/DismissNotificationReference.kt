/*
 * Turns InAppNotificationManager.dismiss into a one-argument function value bound to a manager
 * receiver.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager
import kotlin.jvm.internal.FunctionReferenceImpl

private class DismissNotificationReference(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    InAppNotificationManager::class.java,
    "dismiss",
    "dismiss(Ljava/lang/String;)V",
    0,
), (String) -> Any? {
    /**
     * The key is passed through unchanged, and a receiver of another type fails the cast.
     */
    override fun invoke(key: String) {
        (this.receiver as InAppNotificationManager).dismiss(key)
    }
}
