/*
 * Signals session expiry to collectors without suspending the caller. Nothing is replayed, so a
 * signal sent with no collector is lost.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class SessionExpiredNotifier @Inject constructor() {
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = _events.asSharedFlow()

    fun notifySessionExpired() {
        // While one signal is buffered for a slow collector, further ones are dropped.
        _events.tryEmit(Unit)
    }
}
