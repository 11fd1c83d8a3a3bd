package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable

@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsNoInternetOfflineGateScreen {
    /**
     * Both entries pass no-op callbacks, so retry and offline login do nothing.
     */
    internal val gatePreview: @Composable () -> Unit = {
        NoInternetOfflineGateScreen(
            onRetry = {},
            onUseOfflineLogin = {}
        )
    }

    internal val gatePreviewAgain: @Composable () -> Unit = {
        NoInternetOfflineGateScreen(
            onRetry = {},
            onUseOfflineLogin = {}
        )
    }
}
