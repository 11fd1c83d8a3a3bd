/*
 * Decides which screen an app launch should restore to, using connectivity, the offline PIN gate,
 * stored tokens, and cached pilot and identity data. A PIN gate that is required but not valid
 * cuts everything else short. When online, the code checks the tokens and refreshes the identity,
 * and falls back to the cached identity if any of those calls fails. When offline, it looks at
 * cached pilots, then stored identities, then the cached identity's PIN. Each exit is wrapped in
 * PerformSessionRestoreOutcome, with a message only where the UI should explain why.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.PilotRepository
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import com.elvitec.curo.flightlog.domain.session.OfflineUnlockPort
import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.first

class PerformSessionRestoreUseCase @Inject constructor(
    private val connectivity: InternetConnectivityPort,
    private val offlineUnlock: OfflineUnlockPort,
    private val pilotRepository: PilotRepository,
    private val identityRepository: IdentityRepository,
    private val authSessionRepository: AuthSessionRepository
) {

    suspend operator fun invoke(): PerformSessionRestoreOutcome {
        val connected = connectivity.isConnected()
        // The gate is read once, up front, and reused by both the early gate check and the offline
        // branches, so every decision sees the same gate state.
        val gateValid = offlineUnlock.isOfflineUnlockedValid()

        // Example: PIN required, gate not valid and online gives ONLINE_LOGIN; the same case
        // offline gives OFFLINE_GATE; both carry the PIN prompt.
        if (offlineUnlock.requiresPinUnlock() && !gateValid) {
            return PerformSessionRestoreOutcome(
                result = if (connected) SessionRestoreResult.ONLINE_LOGIN
                else SessionRestoreResult.OFFLINE_GATE,
                identityErrorForUi = "Enter your Quick-Access PIN to continue."
            )
        }

        if (connected) {
            try {
                val access = authSessionRepository.getAccessToken()
                // Login is forced only when there is neither a non-blank access token nor a
                // refresh token; a blank access token with a refresh token still goes on to
                // validation.
                if (access.isNullOrBlank() && !authSessionRepository.hasRefreshToken()) {
                    return PerformSessionRestoreOutcome(SessionRestoreResult.ONLINE_LOGIN)
                }

                // A false result is reported as an expired session rather than as a profile load
                // failure.
                if (!authSessionRepository.ensureAccessTokenValid()) {
                    return PerformSessionRestoreOutcome(
                        SessionRestoreResult.ONLINE_LOGIN,
                        identityErrorForUi = "Session expired. Please sign in again."
                    )
                }

                val identity = identityRepository.refreshIdentity()
                // A refreshed identity whose PIN OfflinePinRules rejects is sent to setup instead
                // of the main screen.
                return if (!OfflinePinRules.isValid(identity.offlinePin)) {
                    PerformSessionRestoreOutcome(SessionRestoreResult.SETUP_INCOMPLETE)
                } else {
                    PerformSessionRestoreOutcome(SessionRestoreResult.MAIN)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops instead of being treated as a
                // failed refresh.
                if (e is CancellationException) throw e
                // Any other failure from the token or identity calls falls back to the cached
                // identity: a valid PIN still asks for sign-in, an invalid PIN goes to setup, and
                // no identity reports a load failure.
                val cached = identityRepository.getCachedIdentity()
                return when {
                    cached != null && OfflinePinRules.isValid(cached.offlinePin) ->
                        PerformSessionRestoreOutcome(
                            SessionRestoreResult.ONLINE_LOGIN,
                            identityErrorForUi = "Could not refresh profile. Please sign in again."
                        )
                    cached != null ->
                        PerformSessionRestoreOutcome(SessionRestoreResult.SETUP_INCOMPLETE)
                    else ->
                        PerformSessionRestoreOutcome(
                            SessionRestoreResult.ONLINE_LOGIN,
                            identityErrorForUi = "Failed to load user profile"
                        )
                }
            }
        }

        // This is reached only offline, because every connected path returns above; first() takes
        // the current pilot list once.
        val cachedPilots = pilotRepository.observePilots().first()
        if (cachedPilots.isNotEmpty()) {
            // Cached pilots are enough to enter the app offline when the gate is valid.
            return if (gateValid) {
                PerformSessionRestoreOutcome(SessionRestoreResult.MAIN)
            } else {
                PerformSessionRestoreOutcome(SessionRestoreResult.OFFLINE_GATE)
            }
        }

        val identities = identityRepository.observeIdentities().first()
        // With no pilots and no stored identities, there is nothing to unlock offline.
        if (identities.isEmpty()) {
            return PerformSessionRestoreOutcome(
                SessionRestoreResult.OFFLINE_NO_CREDENTIALS,
                identityErrorForUi =
                    "You're offline with no Quick-Access PIN on this device. Connect to the internet to sign in."
            )
        }

        val identity = identityRepository.getCachedIdentity()
        // MAIN needs all three: a valid gate, a cached identity, and a PIN that passes
        // OfflinePinRules; anything less shows the offline gate.
        return if (gateValid && identity != null && OfflinePinRules.isValid(identity.offlinePin)) {
            PerformSessionRestoreOutcome(SessionRestoreResult.MAIN)
        } else {
            PerformSessionRestoreOutcome(SessionRestoreResult.OFFLINE_GATE)
        }
    }
}
