package com.elvitec.curo.flightlog.infrastructure.auth

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * UI callbacks for the OAuth WebView.
 *
 * [onOAuthWebViewShown] is invoked on the main thread by [notifyOAuthWebViewShown].
 *
 * [onOAuthWebViewCancelled] is invoked on the main thread by [notifyOAuthWebViewCancelled].
 */
object OAuthLoginUiBridge {
    /**
     * Volatile, so a callback set on one thread is seen when the main thread runs it.
     */
    @Volatile
    var onOAuthWebViewShown: (() -> Unit)? = null

    @Volatile
    var onOAuthWebViewCancelled: (() -> Unit)? = null

    /** Emits after the OAuth WebView is cancelled. */
    private val loginUiResetRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loginUiResetEvents: SharedFlow<Unit> = loginUiResetRequests.asSharedFlow()

    fun notifyOAuthWebViewShown() {
        runOnMainThread {
            onOAuthWebViewShown?.invoke()
        }
    }

    fun notifyOAuthWebViewCancelled() {
        runOnMainThread {
            onOAuthWebViewCancelled?.invoke()
            // tryEmit never suspends; with no subscriber, or with the one-slot buffer full, this
            // event is dropped.
            loginUiResetRequests.tryEmit(Unit)
        }
    }

    private fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            // Off the main thread, the block runs later, after this call returns.
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
