/*
 * Decides how OkHttp reacts to authentication challenges: returning a request makes OkHttp retry
 * with it, and returning null gives up and hands back the failed response. HMAC-only and
 * pilot-scoped requests are skipped, and a chain that has already been retried stops. Otherwise it
 * first retries with a token that another caller may already have stored, and only then refreshes.
 * Logout runs only when the stored access token is already past its expiry.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class TokenRefreshAuthenticator(
    private val tokenStore: SessionTokenStore,
    private val tokenRefresher: OAuthTokenRefresher,
    private val authSessionRepository: AuthSessionRepository
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val path = response.request.url.encodedPath
        if (DjiHmacInterceptor.usesHmacOnly(path)) {
            Timber.tag(TAG).w(
                "HTTP %d on HMAC-only path %s — skip OAuth token refresh",
                response.code,
                path
            )
            return null
        }

        val statusCode = response.code
        val expired = tokenStore.isAccessTokenExpired()
        val hadRefresh = !tokenStore.getRefreshToken().isNullOrBlank()
        Timber.tag(TAG).w(
            "HTTP %d on %s — evaluating token refresh (expired=%s, hasRefresh=%s)",
            statusCode,
            path,
            expired,
            hadRefresh
        )

        // A count of 2 or more means this request already went through a retry or redirect and was
        // rejected again, so no further retry is made.
        if (responseCount(response) >= 2) {
            if (tokenStore.isAccessTokenExpired()) {
                notifyRefreshFailed("retry_still_unauthorized_after_refresh")
            } else {
                Timber.tag(TAG).w(
                    "Still HTTP %d after refresh but access token not expired — keep session (check HMAC/API)",
                    statusCode
                )
            }
            return null
        }

        val originalHeader = response.request.header(HEADER_AUTHORIZATION)
        // Requests marked with this header carry their own pilot bearer token and are never
        // switched to the session token.
        if (response.request.header(PILOT_SCOPED_AUTH_MARK) == "1") {
            Timber.tag(TAG).w(
                "HTTP %d on pilot-scoped upload — giu bearer cua pilot, khong doi sang session token",
                statusCode
            )
            return null
        }

        // Another request may already have stored a newer token; retry with it before refreshing.
        val currentAccess = tokenStore.getAccessToken()
        // When the header already matches the stored token, the stored token itself was rejected,
        // so control falls through to a refresh.
        if (!currentAccess.isNullOrBlank() && originalHeader != "$TOKEN_PREFIX$currentAccess") {
            return response.request.newBuilder()
                .header(HEADER_AUTHORIZATION, "$TOKEN_PREFIX$currentAccess")
                .build()
        }

        if (tokenStore.getRefreshToken().isNullOrBlank()) {
            if (tokenStore.isAccessTokenExpired()) {
                notifyRefreshFailed("http_${statusCode}_no_refresh_token")
            } else {
                Timber.tag(TAG).w(
                    "HTTP %d without refresh token but access token still valid — keep session",
                    statusCode
                )
            }
            return null
        }

        // On success the retry carries the returned token. If that retry is rejected too, the
        // response-count check above ends the loop.
        return when (val result = tokenRefresher.refreshAccessToken(currentAccess)) {
            is OAuthTokenRefreshResult.Success ->
                response.request.newBuilder()
                    .header(HEADER_AUTHORIZATION, "$TOKEN_PREFIX${result.accessToken}")
                    .build()

            is OAuthTokenRefreshResult.Failure -> {
                if (tokenStore.isAccessTokenExpired()) {
                    notifyRefreshFailed("refresh_failed_token_expired")
                } else {
                    Timber.tag(TAG).w(
                        "Refresh failed but access token still valid — keep session (HTTP %d)",
                        statusCode
                    )
                }
                null
            }
        }
    }

    private fun notifyRefreshFailed(reason: String) {
        Timber.tag(TAG).e("OAuth session expired — logging out. reason=%s", reason)
        // authenticate must return synchronously, so runBlocking holds the OkHttp calling thread
        // until the repository's logout work completes.
        runBlocking {
            authSessionRepository.onOAuthRefreshFailed()
        }
    }

    private fun responseCount(response: Response): Int {
        // Counts this response plus each prior one; the first challenge yields 1.
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    private companion object {
        private const val TAG = "TokenRefresh"
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val TOKEN_PREFIX = "Bearer "
        private const val PILOT_SCOPED_AUTH_MARK = "X-Pilot-Scoped-Auth"
    }
}
