package com.elvitec.curo.flightlog.feature.shell.ui.notification

import android.os.SystemClock
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Keeps at most MAX_VISIBLE notifications, oldest first; adding to a full list drops the oldest.
 */
@Singleton
class InAppNotificationManager @Inject constructor() {

    // Scope owned by this singleton; runs all list updates and auto-dismiss timers.
    private val dismissScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _notifications = MutableStateFlow<List<InAppNotification>>(emptyList())
    val notifications: StateFlow<List<InAppNotification>> = _notifications.asStateFlow()
    private val displayPaused = MutableStateFlow(false)

    fun setDisplayPaused(paused: Boolean) {
        displayPaused.value = paused
    }

    fun show(
        type: NotificationType,
        title: String,
        subtitle: String,
        scope: CoroutineScope,           // not used internally
        autoDismissMs: Long? = 5_000L,   // pass null to keep visible until dismissed
        id: String? = null,              // optional stable id; replaces any notification with the same id
    ) {
        val notification = InAppNotification(
            id = id ?: UUID.randomUUID().toString(),
            type = type,
            title = title,
            subtitle = subtitle,
            autoDismissMs = autoDismissMs,
        )
        // queueSize is the current size plus one, so it overcounts when an id is replaced or the
        // cap applies.
        Timber.tag(TAG).i(
            "show type=%s title=%s autoDismissMs=%s id=%s queueSize=%d",
            type, title, autoDismissMs, notification.id, _notifications.value.size + 1,
        )
        dismissScope.launch {
            _notifications.update { current ->
                // If an id was supplied, drop any existing notification with the same id
                val deduped = if (id != null) current.filter { it.id != id } else current
                val next = deduped + notification
                // Example: with 3 shown, a fourth arrives and the first is removed.
                if (next.size > MAX_VISIBLE) next.takeLast(MAX_VISIBLE) else next
            }
            // Removes this notification once the time passes, whether or not it was already dismissed.
            autoDismissMs?.let { remainingMs ->
                awaitDisplayedDuration(remainingMs)
                _notifications.update { current ->
                    current.filter { it !== notification }
                }
            }
        }
    }

    fun dismiss(id: String) {
        dismissScope.launch {
            _notifications.update { current -> current.filter { it.id != id } }
        }
    }

    // Waits until the notification has been shown for durationMs while display is not paused.
    private suspend fun awaitDisplayedDuration(durationMs: Long) {
        var remainingMs = durationMs
        // Zero or negative means it is removed at once.
        if (remainingMs <= 0L) return

        // Time spent paused before the countdown starts is not counted.
        displayPaused.first { paused -> !paused }

        while (true) {
            val start = SystemClock.elapsedRealtime()
            // Null means the timeout ran out without a pause.
            val paused = withTimeoutOrNull(remainingMs) {
                displayPaused.first { pausedNow -> pausedNow }
                true
            }
            val elapsed = SystemClock.elapsedRealtime() - start
            remainingMs -= elapsed

            if (paused != true) {
                return
            }
            if (remainingMs <= 0L) {
                return
            }

            displayPaused.first { pausedNow -> !pausedNow }
        }
    }

    private companion object {
        const val MAX_VISIBLE = 3
        const val TAG = "InAppNotification"
    }
}
