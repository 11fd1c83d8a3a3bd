/*
 * On disposal, sets both WebView callbacks on the shared bridge object to null, so no handler
 * stays registered there.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.DisposableEffectResult

import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginUiBridge

class OAuthWebViewDisposable : DisposableEffectResult {
    override fun dispose() {
        OAuthLoginUiBridge.onOAuthWebViewShown = null
        OAuthLoginUiBridge.onOAuthWebViewCancelled = null
    }
}
