/*
 * Builds the app's auth, identity and pilot objects by hand for host tests, on the Robolectric
 * application context with an in-memory Room database. Construction follows the dependencies:
 * token store and directory, then refresher, commands and auth repository, then the OkHttp client
 * and Retrofit, then the repositories and the restore use case. Tests call fetchRemoteConfig
 * before anything that needs the OAuth client secret, signIn to store a session, and mainViewModel
 * for a view model sharing these objects. The servers used by both helpers are started through
 * StubServers.
 */
package com.elvitec.curo.flightlog

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.data.repo.IdentityRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.LoginSessionRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.PilotRepositoryImpl
import com.elvitec.curo.flightlog.di.AppModule
import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands
import com.elvitec.curo.flightlog.domain.auth.PrepareSavedAccountSession
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase
import com.elvitec.curo.flightlog.domain.usecase.PerformSessionRestoreUseCase
import com.elvitec.curo.flightlog.domain.usecase.RefreshIdentityAfterLoginUseCase
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinUseCase
import com.elvitec.curo.flightlog.domain.usecase.SaveOfflinePinUseCase
import com.elvitec.curo.flightlog.feature.shell.MainViewModel
import com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher
import com.elvitec.curo.flightlog.infrastructure.auth.PilotOAuthTokenBinderImpl
import com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot
import com.elvitec.curo.flightlog.infrastructure.auth.SessionExpiredNotifier
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import com.elvitec.curo.flightlog.infrastructure.config.OAuthConfig
import com.elvitec.curo.flightlog.infrastructure.session.OfflineUnlockAdapter
import com.google.firebase.FirebaseApp
import java.security.MessageDigest
import java.util.Base64
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * The app's singletons built as DaggerCuroFlightLogApp_HiltComponents_SingletonC builds them (same
 * constructors, same arguments, AppModule's provide methods), with an in-memory database. The
 * connectivity adapter is outside the build, so [online] answers for it.
 */
class AppGraph(var online: Boolean = false) {
    val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * FirebaseApp is initialized only if none exists yet, so a second AppGraph in the same process
     * reuses it.
     */
    init { if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context) }
    /**
     * The database is held only in memory, so each graph starts with no rows.
     */
    val db: CuroDatabase = Room.inMemoryDatabaseBuilder(context, CuroDatabase::class.java).build()
    val tokenStore = SessionTokenStore(context)
    val directory = PilotTokenDirectoryImpl(context)
    val remoteConfig = FirebaseRemoteConfigProvider()
    val refresher = OAuthTokenRefresher(tokenStore, directory, remoteConfig)
    val expiredNotifier = SessionExpiredNotifier()
    /**
     * online is read on every call, so a test can switch connectivity after the graph is built.
     */
    val connectivity = object : InternetConnectivityPort {
        override suspend fun isConnected() = online
    }
    val commands = AccountSessionCommands(directory, SessionCredentialSlot(tokenStore), PrepareSavedAccountSession(directory, refresher))
    val authRepo = AuthSessionRepositoryImpl(tokenStore, refresher, expiredNotifier, connectivity, commands)
    /**
     * Assembled from AppModule's provide methods using this graph's token store, refresher and
     * auth repository, so requests see the same session state as the rest of the graph.
     */
    val okHttp: OkHttpClient = AppModule.provideOkHttp(
        AppModule.provideBackendApiKeyInterceptor(), AppModule.provideDjiHmacInterceptor(remoteConfig),
        AppModule.provideAuthInterceptor(AppModule.provideAuthTokenProvider(authRepo)), tokenStore, refresher, authRepo,
    )
    private val retrofit = AppModule.provideRetrofit(okHttp)
    val loginSessions = LoginSessionRepositoryImpl(db.loginSessionDao())
    val binder = PilotOAuthTokenBinderImpl(tokenStore, directory)
    val identityRepo = IdentityRepositoryImpl(
        AppModule.provideIdentityApi(retrofit), db.userIdentityDao(), AppModule.provideOidcSessionEmailHint(tokenStore),
        loginSessions, binder, directory,
    )
    val pilotRepo = PilotRepositoryImpl(db.pilotDao(), loginSessions)
    val restore = PerformSessionRestoreUseCase(connectivity, OfflineUnlockAdapter(tokenStore), pilotRepo, identityRepo, authRepo)

    /**
     * A new view model is built on each call, but every one shares this graph's repositories,
     * token store and commands.
     */
    fun mainViewModel() = MainViewModel(
        pilotRepo, identityRepo, tokenStore, authRepo, restore, RefreshIdentityAfterLoginUseCase(identityRepo, loginSessions),
        SaveOfflinePinUseCase(identityRepo), ResetOfflinePinUseCase(identityRepo), EnsureValidAuthSessionUseCase(authRepo),
        binder, commands, connectivity,
    )

    /** Remote config fetched as the app start does; Firebase answers on the main looper, kept turning here. */
    fun fetchRemoteConfig() {
        StubServers.ensureStarted()
        // The fetch runs on its own thread because Firebase delivers results on the main looper.
        // This thread idles that looper every 10 ms until the fetch thread ends; waiting here
        // without idling would never let the fetch finish.
        val fetch = Thread { runBlocking { remoteConfig.fetchAndActivate() } }.apply { start() }
        while (fetch.isAlive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Fails at once with a clear message when the fetch left no client secret, since the
        // refresher depends on it.
        check(remoteConfig.oauthClientSecret().isNotBlank()) { "remote config not fetched" }
    }

    /** Signs [user] in at the stand-in portal (code + PKCE) and saves the session as sign-in does. */
    fun signIn(user: String = "u-1042") {
        StubServers.ensureStarted()
        // The nanoTime suffix makes each verifier unique, and the 50 repeated characters keep it
        // long enough for PKCE.
        val verifier = "v".repeat(50) + System.nanoTime()
        // S256 challenge: the SHA-256 of the verifier, base64url-encoded without padding, matching
        // code_challenge_method in the request below.
        val challenge = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val redirect = "https://app.login-portal.example/auth/provider/callback"
        // Redirects are not followed, so the authorize response's Location header, which carries
        // the code, can be read directly.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        // login_hint selects the user; the !! makes a response without a Location header fail the
        // test at once.
        val location = http.newCall(Request.Builder().url(
            "https://www.login-portal.example/oauth/authorize?response_type=code&client_id=${OAuthConfig.CLIENT_ID}" +
                "&redirect_uri=$redirect&code_challenge=$challenge&code_challenge_method=S256&login_hint=$user",
        ).build()).execute().use { it.header("Location")!! }
        // The code is taken from the Location query, between "code=" and the next '&' or the end
        // of the string.
        val form = FormBody.Builder().add("grant_type", "authorization_code").add("client_id", OAuthConfig.CLIENT_ID)
            .add("redirect_uri", redirect).add("code_verifier", verifier)
            .add("code", location.substringAfter("code=").substringBefore('&')).build()
        val body = http.newCall(Request.Builder().url("https://www.login-portal.example/oauth/token").post(form).build())
            .execute().use { JSONObject(it.body!!.string()) }
        // The token response is saved straight into the token store, which leaves the same stored
        // session that the graph's repositories and the refresher read afterwards.
        tokenStore.saveOAuthSession(body.getString("access_token"), body.getString("refresh_token"), null, body.getLong("expires_in"))
    }
}
