/*
 * Runs the OAuth WebView prewarm scheduling as a suspending block that takes a coroutine scope.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthWebViewWarmup
import kotlinx.coroutines.CoroutineScope

private class OAuthWebViewPrewarm(private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is ignored, and only the captured context is used.
        OAuthWebViewWarmup.schedulePrewarm(this.context)
    }
}
