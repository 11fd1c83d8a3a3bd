package com.elvitec.curo.flightlog

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands
import com.elvitec.curo.flightlog.domain.auth.PrepareSavedAccountSession
import com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthLoginClientFactory
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher
import com.elvitec.curo.flightlog.infrastructure.auth.OidcDisplayEmailResolver
import com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot
import com.elvitec.curo.flightlog.infrastructure.auth.SessionExpiredNotifier
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.session.InternetConnectivityAdapter
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/**
 * The app's network singletons, built from the same constructors and AppModule providers as
 * DaggerCuroFlightLogApp_HiltComponents_SingletonC, after the start-up CuroFlightLogApp does
 * (Firebase, Remote Config fetch), with a user signed in at the stand-in server.
 */
class SignedInApp(context: Context) {
    val remoteConfig: FirebaseRemoteConfigProvider
    val tokenStore = SessionTokenStore(context)
    private val pilots = PilotTokenDirectoryImpl(context)

    init {
        StubServers.ensureStarted()
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        remoteConfig = FirebaseRemoteConfigProvider()
        offMain { remoteConfig.fetchAndActivate() }
    }

    private val refresher = OAuthTokenRefresher(tokenStore, pilots, remoteConfig)
    private val session = AuthSessionRepositoryImpl(
        tokenStore,
        refresher,
        SessionExpiredNotifier(),
        InternetConnectivityAdapter(context),
        AccountSessionCommands(pilots, SessionCredentialSlot(tokenStore), PrepareSavedAccountSession(pilots, refresher)),
    )
    private val okHttp = AppModule.provideOkHttp(
        AppModule.provideBackendApiKeyInterceptor(),
        AppModule.provideDjiHmacInterceptor(remoteConfig),
        AppModule.provideAuthInterceptor(AppModule.provideAuthTokenProvider(session)),
        tokenStore,
        refresher,
        session,
    )
    val retrofit = AppModule.provideRetrofit(okHttp)
    val flightLogRetrofit = AppModule.provideFlightLogRetrofit(
        AppModule.provideFlightLogApiBaseUrl(AppModule.provideFlightLogSyncUrl()),
        okHttp,
    )

    /** Signs in at the stand-in (its authorize page answers at once) and keeps the session as the shell does. */
    fun signIn(accessToken: String? = null) = runBlocking {
        val client = OAuthLoginClientFactory.createClient()
        val request = client.createAuthorizationCodeRequest(null)
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(request.url.toString()).build()).execute()
            .use { it.header("Location")!! }
        val tokens = client.exchangeToken(request, Uri.parse(redirect).getQueryParameter("code")!!, null)
        tokenStore.saveOAuthSession(
            accessToken = accessToken ?: tokens.access_token,
            refreshToken = tokens.refresh_token,
            oidcDisplayEmail = OidcDisplayEmailResolver.resolve(tokens, null),
            expiresInSeconds = tokens.expires_in?.toLong(),
        )
    }

    companion object {
        /**
         * Runs [block] on a worker thread while the main looper turns, as the app's coroutines
         * do: S3 transfer and Firebase callbacks arrive on the main thread.
         */
        fun <T> offMain(block: suspend () -> T): T {
            var result: Result<T>? = null
            val worker = Thread { result = runCatching { runBlocking { block() } } }.apply { start() }
            while (worker.isAlive) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return result!!.getOrThrow()
        }
    }
}
