@file:Suppress("unused")

package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal object ComposableSingletonsOfflinePinScreen {
    /**
     * No stored PIN, a save that accepts every PIN, and a no-op continue.
     */
    internal val offlinePinScreenContent: @Composable () -> Unit = {
        val onSubmit = remember<suspend (String) -> Boolean> { { _ -> true } }
        OfflinePinScreen(existingPin = "", onSavePin = onSubmit, onContinue = remember { {} })
    }
}
