/*
 * Builds the main shell's UI state and runs its sign-in, offline PIN and saved-profile actions.
 * Pilots, identities and a private syncing/error flag are combined into one StateFlow, while
 * session-expiry signals from the auth repository are relayed as one-shot events. Identity refresh
 * and session restore both raise the syncing flag, clear any old error, and lower the flag in a
 * finally block. Offline login checks a PIN against a pilot or an account, may restore the
 * account's session, and then records an offline unlock in the token store.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.PilotRepository
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.domain.usecase.PerformSessionRestoreUseCase
import com.elvitec.curo.flightlog.domain.usecase.RefreshIdentityAfterLoginUseCase
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinUseCase
import com.elvitec.curo.flightlog.domain.usecase.SaveOfflinePinUseCase
import com.elvitec.curo.flightlog.infrastructure.auth.OidcIdTokenEmailParser
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

import timber.log.Timber

@HiltViewModel
class MainViewModel @Inject constructor(
    private val pilotRepository: PilotRepository,
    private val identityRepository: IdentityRepository,
    private val sessionTokenStore: SessionTokenStore,
    private val authSessionRepository: AuthSessionRepository,
    private val performSessionRestoreUseCase: PerformSessionRestoreUseCase,
    private val refreshIdentityAfterLoginUseCase: RefreshIdentityAfterLoginUseCase,
    private val saveOfflinePinUseCase: SaveOfflinePinUseCase,
    private val resetOfflinePinUseCase: ResetOfflinePinUseCase,
    private val ensureValidAuthSessionUseCase: EnsureValidAuthSessionUseCase,
    private val pilotOAuthTokenBinder: PilotOAuthTokenBinder,
    private val accountSessionCommands: AccountSessionCommands,
    private val connectivity: InternetConnectivityPort,
) : ViewModel() {

    /**
     * Feeds the combined state and is written only by the refresh and restore paths. `isSyncing`
     * is true while one of them runs, and `error` holds the message shown to the user.
     */
    private data class IdentityUiState(
        val isSyncing: Boolean = false,
        val error: String? = null
    )

    private val identityState = MutableStateFlow(IdentityUiState())

    /**
     * The spare buffer slot lets emit return without waiting on a slow collector. With no replay,
     * an expiry that fires while nothing is collecting is dropped, not replayed later.
     */
    private val _sessionExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val sessionExpiredEvents: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    init {
        /**
         * Runs for the life of viewModelScope and forwards each repository expiry signal as a bare
         * Unit.
         */
        viewModelScope.launch {
            authSessionRepository.observeSessionExpired().collect {
                _sessionExpired.emit(Unit)
            }
        }
    }

    /**
     * combine emits only after all four sources have emitted once, so MainUiState() is shown until
     * then. From that point on isLoadingPilots is false. WhileSubscribed(5_000) keeps the sources
     * collected for five seconds after the last subscriber leaves, so a quick resubscribe does not
     * restart them.
     */
    val state: StateFlow<MainUiState> = combine(
        pilotRepository.observePilots(),
        identityRepository.observeIdentity(),
        identityRepository.observeIdentities(),
        identityState
    ) { pilots, identity, identities, uiState ->
        MainUiState(
            pilots = pilots,
            isLoadingPilots = false,
            user = withSessionEmail(identity),
            accounts = identities,
            isSyncingIdentity = uiState.isSyncing,
            identityError = uiState.error
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = MainUiState()
    )

    /**
     * Starts the refresh and returns at once. The result is seen only through `state`.
     */
    fun syncIdentity() {
        viewModelScope.launch {
            runIdentityRefresh()
        }
    }

    /**
     * Same refresh as syncIdentity, but the caller suspends until it ends.
     */
    suspend fun syncIdentityAwait() {
        runIdentityRefresh()
    }

    /**
     * Refreshes the identity and reports whether its offline PIN passes OfflinePinRules. Any
     * throwable gives RefreshFailed with the error set, and the finally block clears isSyncing on
     * every path.
     */
    suspend fun refreshLoggedInAccountPin(): LoggedInPinStatus = withContext(Dispatchers.IO) {
        identityState.update { it.copy(isSyncing = true, error = null) }
        try {
            val user = refreshIdentityAfterLoginUseCase()
            if (OfflinePinRules.isValid(user.offlinePin)) {
                LoggedInPinStatus.HasPin
            } else {
                LoggedInPinStatus.NeedsPin
            }
        } catch (t: Throwable) {
            logIdentityFailure(t)
            identityState.update { it.copy(error = "Failed to load user profile") }
            LoggedInPinStatus.RefreshFailed
        } finally {
            identityState.update { it.copy(isSyncing = false) }
        }
    }

    suspend fun ensureValidAuthSession(): Boolean = ensureValidAuthSessionUseCase()

    suspend fun saveOfflinePin(pin: String): Boolean = saveOfflinePinUseCase(pin)

    /**
     * The PIN is checked before saving, so an invalid PIN never reaches the save use case.
     */
    suspend fun setOfflinePin(pin: String): ResetOfflinePinResult {
        if (!OfflinePinRules.isValid(pin)) return ResetOfflinePinResult.InvalidPin
        return if (saveOfflinePin(pin)) ResetOfflinePinResult.Success else ResetOfflinePinResult.SaveFailed
    }

    suspend fun resetOfflinePin(currentPin: String, newPin: String): ResetOfflinePinResult =
        resetOfflinePinUseCase(currentPin, newPin)

    suspend fun matchesCurrentOfflinePin(pin: String): Boolean =
        identityRepository.matchesOfflinePin(pin)

    suspend fun clearOfflinePin() {
        identityRepository.clearOfflinePin()
    }

    /**
     * There is no catch, so an exception from the use case reaches the caller after isSyncing is
     * cleared. The error is set only when the outcome carries a message for the UI.
     */
    suspend fun performSessionRestore(): SessionRestoreResult {
        identityState.update { it.copy(isSyncing = true, error = null) }
        return try {
            val out = performSessionRestoreUseCase()
            out.identityErrorForUi?.let { msg ->
                identityState.update { it.copy(error = msg) }
            }
            out.result
        } finally {
            identityState.update { it.copy(isSyncing = false) }
        }
    }

    /**
     * Runs on the IO dispatcher and returns InvalidPin, a non-success restore outcome, or Success.
     */
    suspend fun verifyOfflineLogin(pilotId: String?, accountId: String?, pin: String): OfflinePinLoginResult = withContext(Dispatchers.IO) {
        // A pilot ID takes precedence over an account ID. For example, with pilotId "p" and
        // accountId "a", the pilot's PIN is checked, and then account "a" is restored below. The
        // last login time is touched only after a successful pilot check. If neither ID is given,
        // the result is InvalidPin.
        val pinOk = when {
            pilotId != null -> {
                val ok = pilotRepository.verifyPin(pilotId, pin)
                if (ok) pilotRepository.touchLastLogin(pilotId)
                ok
            }
            accountId != null -> identityRepository.verifyOfflinePinFor(accountId, pin)
            else -> false
        }
        if (!pinOk) {
            return@withContext OfflinePinLoginResult.InvalidPin
        }
        // A pilot-only login has no account session to restore, so it records the unlock straight
        // away.
        if (accountId == null) {
            sessionTokenStore.clearOidcDisplayEmail()
            sessionTokenStore.recordOfflineUnlocked24h()
            return@withContext OfflinePinLoginResult.Success
        }
        // The restore is told whether the device is online right now. Any result other than
        // Success is passed back unchanged, and nothing is recorded.
        val outcome = accountSessionCommands.restoreAccount(
            accountId,
            online = connectivity.isConnected(),
        )
        if (outcome != OfflinePinLoginResult.Success) {
            return@withContext outcome
        }
        sessionTokenStore.clearOidcDisplayEmail()
        sessionTokenStore.recordOfflineUnlocked24h()
        OfflinePinLoginResult.Success
    }

    fun closeActiveSession() {
        accountSessionCommands.closeActiveSession()
    }

    /**
     * When both IDs are given, both entries are removed. The token binding is forgotten under each
     * removed ID.
     */
    suspend fun removeSavedProfile(pilotId: String?, accountId: String?) = withContext(Dispatchers.IO) {
        if (pilotId != null) {
            pilotRepository.removePilot(pilotId)
            pilotOAuthTokenBinder.forget(pilotId)
        }
        if (accountId != null) {
            identityRepository.removeIdentity(accountId)
            pilotOAuthTokenBinder.forget(accountId)
        }
    }

    /**
     * Shared by syncIdentity and syncIdentityAwait. A failure is logged and shown as a fixed
     * message instead of being thrown.
     */
    private suspend fun runIdentityRefresh() {
        identityState.update { it.copy(isSyncing = true, error = null) }
        try {
            refreshIdentityAfterLoginUseCase()
        } catch (t: Throwable) {
            logIdentityFailure(t)
            identityState.update { it.copy(error = "Failed to load user profile") }
        } finally {
            identityState.update { it.copy(isSyncing = false) }
        }
    }

    /**
     * Fills in a missing display email from the stored OIDC email for the subject,
     * or else from the email claim of the current access token.
     */
    private fun withSessionEmail(identity: UserIdentity?): UserIdentity? {
        if (identity == null) return null
        if (!identity.displayEmailOrNull.isNullOrBlank()) return identity
        val bySub = sessionTokenStore.peekOidcDisplayEmailForSubject(identity.id)
            ?.trim()
            ?.takeIf { it.contains('@') }
        val fromJwt = bySub ?: sessionTokenStore.getAccessToken().let { token ->
            OidcIdTokenEmailParser.parseEmailClaim(token)
        }
        // A blank or missing result leaves the identity unchanged.
        return if (fromJwt.isNullOrBlank()) identity else identity.copy(email = fromJwt)
    }

    private fun logIdentityFailure(t: Throwable) {
        // The code is null for anything other than a Retrofit HttpException, and %s then logs it
        // as "null".
        val code = (t as? HttpException)?.code()
        Timber.tag("Identity").e(t, "Failed to load identity. http=%s", code)
    }
}
