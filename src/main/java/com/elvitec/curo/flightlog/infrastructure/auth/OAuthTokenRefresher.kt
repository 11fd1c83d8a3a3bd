/*
 * Exchanges a stored refresh token for a new access token at the OAuth token endpoint and records
 * the result. refreshAccessToken serves the app session: it returns the cached access token while
 * it is still fresh, otherwise it calls performRefresh and saves the new grant both to
 * SessionTokenStore and to the current pilot's PilotTokenDirectory entry. refresh serves
 * PilotTokenGrantSource callers with an explicit refresh token and persists nothing. Both paths
 * run the exchange under one shared lock, so refresh requests go out one at a time.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.core.network.ApiFactory
import com.elvitec.curo.flightlog.core.network.installLetsEncryptTrustIfNeeded
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenGrant
import com.elvitec.curo.flightlog.domain.auth.PilotTokenGrantSource
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.config.OAuthConfig
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OAuthTokenRefresher @Inject constructor(
    private val tokenStore: SessionTokenStore,
    private val pilotTokenDirectory: PilotTokenDirectory,
    private val remoteConfig: FirebaseRemoteConfigProvider
) : PilotTokenGrantSource {

    /**
     * Parsed result of a successful exchange; refreshToken is null when the server sent none or a
     * blank one.
     */
    private data class RefreshedGrant(
        val accessToken: String,
        val refreshToken: String?,
        val expiresInSeconds: Long?
    )

    /**
     * Wire shape of the JSON body; every field is nullable so a missing key still parses and is
     * judged later in performRefresh.
     */
    private data class TokenResponse(
        @Json(name = "access_token") val accessToken: String?,
        @Json(name = "refresh_token") val refreshToken: String?,
        @Json(name = "expires_in") val expiresIn: Long?
    )

    private val moshi: Moshi = ApiFactory.createMoshi()
    /**
     * One client reused for every refresh, built from a builder first passed through
     * installLetsEncryptTrustIfNeeded.
     */
    private val http = installLetsEncryptTrustIfNeeded(
        OkHttpClient.Builder()
    )
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Serializes the check-refresh-save sequence so a caller that waited can see tokens another
     * caller just saved.
     */
    private val refreshLock = Any()

    /** A [rejectedAccessToken] (one the server refused) is refreshed even while it is not expiring. */
    fun refreshAccessToken(rejectedAccessToken: String? = null): OAuthTokenRefreshResult {
        val refreshToken = tokenStore.getRefreshToken()
        if (refreshToken.isNullOrBlank()) {
            return OAuthTokenRefreshResult.Failure
        }

        synchronized(refreshLock) {
            val cached = tokenStore.getAccessToken()
            // The cached token is reused only if it is non-blank, is not the one the caller
            // reports as rejected, and is neither expired nor expiring soon. A caller passing the
            // token that just got a 401 forces a new exchange; if another thread already replaced
            // it, cached differs and is returned.
            if (!cached.isNullOrBlank() && cached != rejectedAccessToken && !tokenStore.isAccessTokenExpired() && !tokenStore.isAccessTokenExpiringSoon()) {
                return OAuthTokenRefreshResult.Success(cached)
            }

            // Another caller may have rotated the refresh token while we waited for the lock.
            val currentRefresh = tokenStore.getRefreshToken()
            if (currentRefresh.isNullOrBlank()) {
                return OAuthTokenRefreshResult.Failure
            }

            // Every failure in the exchange yields Failure and leaves the stored tokens untouched.
            val refreshed = performRefresh(currentRefresh) ?: return OAuthTokenRefreshResult.Failure

            // currentRefresh is the fallback, so a response without a refresh token keeps the one
            // just used.
            persistSessionGrant(refreshed, currentRefresh)
            return OAuthTokenRefreshResult.Success(refreshed.accessToken)
        }
    }

    /**
     * Uses the caller's refresh token without touching the session store; a response lacking a new
     * refresh token returns the input one in the grant.
     */
    override fun refresh(refreshToken: String): PilotTokenGrant? {
        if (refreshToken.isBlank()) return null
        synchronized(refreshLock) {
            val refreshed = performRefresh(refreshToken) ?: return null
            return PilotTokenGrant(
                refreshed.accessToken,
                refreshed.refreshToken ?: refreshToken,
                refreshed.expiresInSeconds
            )
        }
    }

    private fun persistSessionGrant(grant: RefreshedGrant, fallbackRefresh: String) {
        val newRefresh = grant.refreshToken ?: fallbackRefresh
        tokenStore.saveTokens(grant.accessToken, newRefresh, grant.expiresInSeconds)
        mirrorCurrentPilot(grant.accessToken, newRefresh, grant.expiresInSeconds)
        Timber.tag("TokenRefresh").i("Access token refreshed successfully")
    }

    /**
     * Does nothing when there is no current subject. Expiry becomes absolute epoch milliseconds:
     * expires_in 3600 at now 1_000_000 gives 4_600_000; null, zero or negative falls back to the
     * expiry the store reports after saveTokens.
     */
    private fun mirrorCurrentPilot(accessToken: String, refreshToken: String, expiresInSeconds: Long?) {
        val subjectId = pilotTokenDirectory.currentSubjectId() ?: return
        val expiresAt = expiresInSeconds
            ?.takeIf { it > 0 }
            ?.let { System.currentTimeMillis() + it * 1000 }
            ?: tokenStore.getAccessExpiresAtEpochMs()

        pilotTokenDirectory.write(
            subjectId,
            PilotTokenRecord(
                accessToken,
                refreshToken,
                expiresAt
            )
        )
    }

    private fun performRefresh(refreshToken: String): RefreshedGrant? {
        val clientSecret = resolveClientSecret()
        if (clientSecret.isBlank()) {
            Timber.tag("TokenRefresh").w("Refresh token skipped: missing OAuth client secret")
            return null
        }

        // The endpoint is the base URL with its trailing slash trimmed plus /oauth/token.
        val url = "${"https://www.skyportal.example/".trimEnd('/')}/oauth/token".toHttpUrl()
        val form = FormBody.Builder()
            .add("client_id", OAuthConfig.CLIENT_ID)
            .add("client_secret", clientSecret)
            .add("grant_type", "refresh_token")
            .add("refresh_token", refreshToken)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(form)
            .header("Accept", "application/json")
            .build()

        // Exceptions are logged and mapped to null; the early returns inside use leave
        // performRefresh directly after the response is closed.
        return runCatching {
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    Timber.tag("TokenRefresh").w("Refresh token failed. http=%d", response.code)
                    return null
                }
                val body = response.body?.string().orEmpty()
                val payload = moshi.adapter(TokenResponse::class.java).fromJson(body) ?: return null
                // A missing or blank access token counts as failure, while a blank refresh token
                // is only normalized to null.
                val newAccessToken = payload.accessToken?.takeIf { it.isNotBlank() } ?: return null
                RefreshedGrant(
                    accessToken = newAccessToken,
                    refreshToken = payload.refreshToken?.takeIf { it.isNotBlank() },
                    expiresInSeconds = payload.expiresIn
                )
            }
        }.getOrElse {
            Timber.tag("TokenRefresh").e(it, "Refresh token exception")
            null
        }
    }

    /**
     * The remote config secret wins; a blank one falls back to the built-in OAuthConfig value.
     */
    private fun resolveClientSecret(): String {
        val remoteSecret = remoteConfig.oauthClientSecret()
        return remoteSecret.ifBlank { OAuthConfig.CLIENT_SECRET }
    }
}
