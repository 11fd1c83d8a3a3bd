package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable

@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsNoInternetOfflineGateScreen {
    /**
     * Both entries pass no-op callbacks, so retry and offline login do nothing.
     */
    internal val `lambda$-885038126`: @Composable () -> Unit = {
        NoInternetOfflineGateScreen(
            onRetry = {},
            onUseOfflineLogin = {}
        )
    }

    internal val `lambda$-629716844`: @Composable () -> Unit = {
        NoInternetOfflineGateScreen(
            onRetry = {},
            onUseOfflineLogin = {}
        )
    }
}
