/*
 * Keeps the OAuth session usable by reading tokens from the store and refreshing the access token
 * when it is missing, expiring or expired. When renewal fails while online, it closes the session
 * and emits an expiry event. The mutex serialises ensureAccessTokenValid, so only one refresh runs
 * at a time. A failed refresh while offline, or while the offline unlock is still valid, keeps the
 * local session.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

@Singleton
class AuthSessionRepositoryImpl @Inject constructor(
    private val tokenStore: SessionTokenStore,
    private val tokenRefresher: OAuthTokenRefresher,
    private val sessionExpiredNotifier: SessionExpiredNotifier,
    private val connectivity: InternetConnectivityPort,
    private val accountSessionCommands: AccountSessionCommands,
) : AuthSessionRepository {

    /** Prevents parallel OAuth refresh exchanges. */
    private val ensureValidMutex = Mutex()

    override fun getAccessToken(): String? = tokenStore.getAccessToken()

    /**
     * A blank refresh token counts as absent.
     */
    override fun hasRefreshToken(): Boolean = !tokenStore.getRefreshToken().isNullOrBlank()

    override fun observeSessionExpired(): Flow<Unit> = sessionExpiredNotifier.events

    /**
     * Runs on the IO dispatcher under the mutex, so concurrent callers queue and then read the
     * store after the first caller's refresh.
     */
    override suspend fun ensureAccessTokenValid(): Boolean = withContext(Dispatchers.IO) {
        ensureValidMutex.withLock {
            val access = getAccessToken()

            if (access.isNullOrBlank()) {
                if (!hasRefreshToken()) {
                    return@withLock false
                }
                // A missing access token is treated like an expired one, so a failed online
                // refresh logs out.
                return@withLock refreshAccessTokenOrFail(forceLogoutOnFailure = true)
            }

            // Expiring soon starts a refresh before the token actually lapses.
            val expiring = tokenStore.isAccessTokenExpiringSoon() || tokenStore.isAccessTokenExpired()
            if (!expiring) {
                return@withLock true
            }

            if (!hasRefreshToken()) {
                // Without a refresh token we have no way to renew. Flag expiry only while online and never
                // offline or when an offline PIN unlock is still valid.
                if (connectivity.isConnected() && !tokenStore.isOfflineUnlockedValid()) {
                    onOAuthRefreshFailed()
                } else {
                    Timber.tag("TokenRefresh").w("No refresh token while offline or PIN-unlocked — keep local session")
                }
                return@withLock false
            }

            // Only an already expired token forces logout here; a token merely expiring soon
            // survives a failed refresh.
            refreshAccessTokenOrFail(forceLogoutOnFailure = tokenStore.isAccessTokenExpired())
        }
    }

    /**
     * @return true if access token is usable after the call.
     */
    private suspend fun refreshAccessTokenOrFail(forceLogoutOnFailure: Boolean): Boolean {
        when (tokenRefresher.refreshAccessToken()) {
            is OAuthTokenRefreshResult.Success -> return true
            is OAuthTokenRefreshResult.Failure -> Unit
        }

        // Refresh failed. While offline or while a PIN-based local unlock is still valid, keep the local
        // session.
        if (!connectivity.isConnected() || tokenStore.isOfflineUnlockedValid()) {
            Timber.tag("TokenRefresh").w("Refresh failed while offline or PIN-unlocked — keep local session")
            return false
        }

        val access = getAccessToken()

        // Example: forceLogoutOnFailure is false and the current token is still unexpired, so this
        // returns true and the session is kept; otherwise it falls through to logout.
        if (!forceLogoutOnFailure && !access.isNullOrBlank() && !tokenStore.isAccessTokenExpired()) {
            return true
        }

        onOAuthRefreshFailed()
        return false
    }

    /**
     * The expiry event is emitted only after closeActiveSession returns.
     */
    override suspend fun onOAuthRefreshFailed() {
        accountSessionCommands.closeActiveSession()
        sessionExpiredNotifier.notifySessionExpired()
    }

    override suspend fun clearOAuthSessionKeepOfflineWindow() {
        tokenStore.clearOAuthSessionKeepOfflineWindow()
    }
}
