/*
 * Describes one in-app notification, with a random UUID id and a creation time read from the
 * system clock.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.notification

import java.util.UUID

/**
 * Single notification item displayed in the in-app host.
 */
data class InAppNotification(
    val id: String = UUID.randomUUID().toString(),
    val type: NotificationType,
    val title: String,
    val subtitle: String,
    val createdAtMs: Long = System.currentTimeMillis(),
    val autoDismissMs: Long? = DEFAULT_AUTO_DISMISS_MS,
) {
    companion object {
        /**
         * Five seconds, as 5000 ms.
         */
        const val DEFAULT_AUTO_DISMISS_MS = 5000L
    }
}
