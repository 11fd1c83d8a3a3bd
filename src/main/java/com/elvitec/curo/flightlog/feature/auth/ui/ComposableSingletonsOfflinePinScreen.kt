@file:Suppress("unused")

package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object ComposableSingletonsOfflinePinScreen {
    /**
     * Blank company name, a submit that accepts every PIN, and a no-op dismiss.
     */
    internal val offlinePinScreenContent: @Composable () -> Unit = {
        val onSubmit = remember<suspend (String) -> Boolean> { { _ -> true } }
        OfflinePinScreen(companyName = "", onSubmit = onSubmit, onDismiss = remember { {} })
    }
}
