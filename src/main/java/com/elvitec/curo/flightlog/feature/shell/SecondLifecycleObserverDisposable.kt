/*
 * When the effect ends, the given observer is removed from the owner's lifecycle and gets no more
 * events, matching the other lifecycle disposable.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class SecondLifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
