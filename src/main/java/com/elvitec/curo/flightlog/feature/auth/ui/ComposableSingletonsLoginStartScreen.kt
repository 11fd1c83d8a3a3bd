/*
 * Holds preview lambdas that draw LoginStartScreen with fixed inputs: three sample pilots, and two
 * empty-list variants. Every variant passes no-op callbacks and an empty accounts list, and its
 * verifyOfflineLogin always returns OfflinePinLoginResult.InvalidPin, so any offline PIN check
 * inside these previews fails. Only pilots, isBusy and offlineAvailable change from one variant to
 * another. The sample timestamps come from System.currentTimeMillis() inside the lambda, so they
 * are worked out again each time the lambda runs; for example, 172_800_000 ms is 2 × 86_400_000
 * ms, or two days.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.Composable
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.model.PilotProfile

// Preview content for the login start screen.
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsLoginStartScreen {
    // Three sample pilots with staggered last-active times (now, one day ago, two days ago).
    internal val samplePilotsPreview: @Composable () -> Unit = {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots = listOf(
                PilotProfile(
                    id = "1",
                    displayName = "Sample Pilot A",
                    email = "pilot.a@pilots.example",
                    lastLoginAtEpochMs = System.currentTimeMillis()
                ),
                PilotProfile(
                    id = "2",
                    displayName = "Sample Pilot B",
                    email = "pilot.b@pilots.example",
                    lastLoginAtEpochMs = System.currentTimeMillis() - 86_400_000L
                ),
                PilotProfile(
                    id = "3",
                    displayName = "Sample Pilot C",
                    email = "pilot.c@pilots.example",
                    lastLoginAtEpochMs = System.currentTimeMillis() - 172_800_000L
                )
            ),
            accounts = emptyList(),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ -> OfflinePinLoginResult.InvalidPin },
            isBusy = true,
            offlineAvailable = false
        )
    }

    /**
     * Same flags as the sample-pilot preview (busy, offline not available) but with no pilots,
     * which shows the empty list while work is running.
     */
    internal val emptyBusyPreview: @Composable () -> Unit = {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots = emptyList(),
            accounts = emptyList(),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ -> OfflinePinLoginResult.InvalidPin },
            isBusy = true,
            offlineAvailable = false
        )
    }

    /**
     * Differs from emptyBusyPreview only in its two flags: this is the one variant with isBusy
     * false and offlineAvailable true.
     */
    internal val emptyIdlePreview: @Composable () -> Unit = {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots = emptyList(),
            accounts = emptyList(),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ -> OfflinePinLoginResult.InvalidPin },
            isBusy = false,
            offlineAvailable = true
        )
    }
}
