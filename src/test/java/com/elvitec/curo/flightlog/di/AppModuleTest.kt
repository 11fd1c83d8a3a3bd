/*
 * Checks two AppModule providers with plain JUnit. The first check builds the flight-log Retrofit
 * from the sync URL's base URL and confirms that the elevation path resolved against that base is
 * one DjiHmacInterceptor treats as HMAC-only. The second confirms that the bearer token provider
 * hands out the session's token only while ensureAccessTokenValid returns true.
 */
package com.elvitec.curo.flightlog.di

import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppModuleTest {
    @Test
    fun elevationRetrofitSitsBesideTheSyncEndpointOnTheSignedPath() {
        val baseUrl = AppModule.provideFlightLogApiBaseUrl(AppModule.provideFlightLogSyncUrl())
        val retrofit = AppModule.provideFlightLogRetrofit(baseUrl, OkHttpClient())

        assertEquals("https://sync.flightapp.example/v1/", retrofit.baseUrl().toString())
        // Resolving the relative name elevation against the base URL gives a path under it, and
        // that path must be on the HMAC-only list.
        assertTrue(DjiHmacInterceptor.usesHmacOnly(retrofit.baseUrl().resolve("elevation")!!.encodedPath))
    }

    @Test
    fun bearerTokenIsGivenOnlyForAValidSession() = runBlocking {
        val session = FakeSession(valid = true, token = "abc")
        val provider = AppModule.provideAuthTokenProvider(session)
        assertEquals("abc", provider.getBearerToken())
        // The same provider is asked again after the session turns invalid. It is expected to
        // check validity on each call, not once when it is created.
        session.valid = false
        assertNull(provider.getBearerToken())
    }

    private class FakeSession(var valid: Boolean, val token: String?) : AuthSessionRepository {
        override fun getAccessToken(): String? = token
        override fun hasRefreshToken(): Boolean = false
        override fun observeSessionExpired(): Flow<Unit> = emptyFlow()
        override suspend fun ensureAccessTokenValid(): Boolean = valid
        override suspend fun onOAuthRefreshFailed() = Unit
        override suspend fun clearOAuthSessionKeepOfflineWindow() = Unit
    }
}
