package com.elvitec.curo.flightlog.infrastructure.cesium

import android.webkit.ValueCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes the continuation with whether the probe script returned `true`. */
internal class ProbeJavascriptTrueCallback<T>(
    private val cont: CancellableContinuation<Boolean>,
) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        // Guards against resuming a continuation that is already cancelled or resumed.
        if (cont.isActive) {
            // The result arrives JSON-encoded. Only a bare true counts; null or the quoted string
            // "true" give false.
            cont.resume(value == "true")
        }
    }
}
