/*
 * Hilt singleton-scope bindings that assemble the app's data and network layers. The Room database
 * is built once and each DAO provider reads from it. AuthSessionRepository feeds the bearer-token
 * provider, which feeds AuthInterceptor; that interceptor, the key and HMAC interceptors and a
 * token-refresh authenticator make up the unqualified OkHttpClient. That client backs two Retrofit
 * instances: one on the backend host for the identity, projects and flight-log APIs, and
 * flightLogRetrofit, whose base URL is cut from the sync URL and which serves ElevationApi. Mapbox
 * gets a separate client with only the trust fix, and the remaining providers construct use cases
 * directly from their dependencies.
 */
package com.elvitec.curo.flightlog.di

import android.content.Context
import androidx.room.Room
import com.elvitec.curo.flightlog.core.common.AuthTokenProvider
import com.elvitec.curo.flightlog.core.database.CuroDatabase
import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao
import com.elvitec.curo.flightlog.core.database.dao.PilotDao
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao
import com.elvitec.curo.flightlog.core.network.ApiFactory
import com.elvitec.curo.flightlog.core.network.AuthInterceptor
import com.elvitec.curo.flightlog.core.network.BackendApiKeyInterceptor
import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor
import com.elvitec.curo.flightlog.core.network.ElevationApi
import com.elvitec.curo.flightlog.core.network.FlightLogsApi
import com.elvitec.curo.flightlog.core.network.IdentityApi
import com.elvitec.curo.flightlog.core.network.ProjectsApi
import com.elvitec.curo.flightlog.core.network.installLetsEncryptTrustIfNeeded
import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint
import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogKeychainStore
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogNativeBridge
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson
import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase
import com.elvitec.curo.flightlog.domain.mission.BuildFlightLogDetailSnapshotFromFramesJson
import com.elvitec.curo.flightlog.domain.mission.EnrichFlightPathWithTerrainElevationUseCase
import com.elvitec.curo.flightlog.domain.mission.TerrainElevationRepository
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore
import com.elvitec.curo.flightlog.infrastructure.auth.TokenRefreshAuthenticator
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * App-wide bindings: the Room database and its DAOs, the backend OkHttp/Retrofit stack, the
 * AppSync and elevation endpoints, Mapbox access and the frames-JSON use cases built by hand.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /** Backend REST host; [ProjectsApi] and [IdentityApi] use absolute paths on it. */
    private const val BACKEND_BASE_URL = "https://www.skyportal.example/"

    /** AppSync flight-log create endpoint, signed by [DjiHmacInterceptor]. */
    private const val FLIGHT_LOG_SYNC_URL = "https://sync.flightapp.example/v1/app-sync/logs"

    private const val MAPBOX_ACCESS_TOKEN = "MAPBOX_ACCESS_TOKEN_PLACEHOLDER"
    /**
     * Room keys the database file by this name, so changing it opens a new, empty database and
     * leaves the old file unused.
     */
    private const val DATABASE_NAME = "curo_flightlog.db"

    /**
     * Singleton, so every DAO below comes from one database instance; the builder adds no
     * migrations or other options.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): CuroDatabase =
        Room.databaseBuilder(context, CuroDatabase::class.java, DATABASE_NAME).build()

    /**
     * DAO providers are unscoped, so Hilt calls them on each injection, but each call reads the
     * DAO from the single database.
     */
    @Provides
    fun providePilotDao(db: CuroDatabase): PilotDao = db.pilotDao()

    @Provides
    fun provideFlightLogDao(db: CuroDatabase): FlightLogDao = db.flightLogDao()

    @Provides
    fun provideUserIdentityDao(db: CuroDatabase): UserIdentityDao = db.userIdentityDao()

    @Provides
    fun provideLoginSessionDao(db: CuroDatabase): LoginSessionDao = db.loginSessionDao()

    @Provides
    fun provideSyncRunDao(db: CuroDatabase): SyncRunDao = db.syncRunDao()

    /** The session's access token after a refresh when it is (nearly) expired; null if none is usable. */
    @Provides
    @Singleton
    fun provideAuthTokenProvider(authSessionRepository: AuthSessionRepository): AuthTokenProvider =
        object : AuthTokenProvider {
            // ensureAccessTokenValid runs first and may refresh. The stored token is read only
            // when it returns true, so a failed check yields null instead of the current stored
            // value.
            override suspend fun getBearerToken(): String? =
                if (authSessionRepository.ensureAccessTokenValid()) authSessionRepository.getAccessToken() else null
        }

    @Provides
    @Singleton
    fun provideAuthInterceptor(tokenProvider: AuthTokenProvider): AuthInterceptor =
        AuthInterceptor(tokenProvider)

    /** No backend API key ships with the app; a blank key leaves requests untouched. */
    @Provides
    @Singleton
    fun provideBackendApiKeyInterceptor(): BackendApiKeyInterceptor =
        BackendApiKeyInterceptor(apiKey = "", logBearerForPresignedEndpoints = false)

    /**
     * The secret is supplied as a lambda, so remote config is read each time the interceptor
     * invokes it, not once when this provider runs.
     */
    @Provides
    @Singleton
    fun provideDjiHmacInterceptor(remoteConfigProvider: FirebaseRemoteConfigProvider): DjiHmacInterceptor =
        DjiHmacInterceptor(secretProvider = { remoteConfigProvider.djiHmacSecret() })

    /**
     * Interceptors run key → bearer → HMAC signature → logging; 401/403 go to
     * [TokenRefreshAuthenticator].
     */
    @Provides
    @Singleton
    fun provideOkHttp(
        backendApiKeyInterceptor: BackendApiKeyInterceptor,
        djiHmacInterceptor: DjiHmacInterceptor,
        authInterceptor: AuthInterceptor,
        tokenStore: SessionTokenStore,
        oAuthTokenRefresher: OAuthTokenRefresher,
        authSessionRepository: AuthSessionRepository,
    ): OkHttpClient =
        ApiFactory.createOkHttp(
            backendApiKeyInterceptor = backendApiKeyInterceptor,
            authInterceptor = authInterceptor,
            enableHttpLogging = false,
            preLoggingInterceptors = listOf(djiHmacInterceptor),
        ).newBuilder()
            .authenticator(TokenRefreshAuthenticator(tokenStore, oAuthTokenRefresher, authSessionRepository))
            .build()

    /**
     * Retrofit requires a base URL ending in '/', which BACKEND_BASE_URL has; every API created
     * from this instance shares the authenticated client.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit =
        ApiFactory.createRetrofit(BACKEND_BASE_URL, okHttpClient, ApiFactory.createMoshi())

    /**
     * Retrofit.create builds a proxy per interface; the singleton scope keeps one proxy each for
     * identity, projects and flight logs.
     */
    @Provides
    @Singleton
    fun provideIdentityApi(retrofit: Retrofit): IdentityApi = retrofit.create(IdentityApi::class.java)

    @Provides
    @Singleton
    fun provideProjectsApi(retrofit: Retrofit): ProjectsApi = retrofit.create(ProjectsApi::class.java)

    @Provides
    @Singleton
    fun provideFlightLogsApi(retrofit: Retrofit): FlightLogsApi = retrofit.create(FlightLogsApi::class.java)

    /**
     * flightLogApiBaseUrl is derived from this value, so changing it moves both the sync endpoint
     * and the base of ElevationApi.
     */
    @Provides
    @Singleton
    @Named("flightLogSyncUrl")
    fun provideFlightLogSyncUrl(): String = FLIGHT_LOG_SYNC_URL

    /** The sync URL up to its app-sync path, e.g. `https://host/v1/app-sync/logs` → `https://host/v1/`. */
    @Provides
    @Singleton
    @Named("flightLogApiBaseUrl")
    fun provideFlightLogApiBaseUrl(@Named("flightLogSyncUrl") flightLogSyncUrl: String): String =
        flightLogSyncUrl.substringBefore("app-sync/").let { if (it.endsWith("/")) it else "$it/" }

    @Provides
    @Singleton
    @Named("flightLogRetrofit")
    fun provideFlightLogRetrofit(
        @Named("flightLogApiBaseUrl") baseUrl: String,
        okHttpClient: OkHttpClient,
    ): Retrofit = ApiFactory.createRetrofit(baseUrl, okHttpClient, ApiFactory.createMoshi())

    /**
     * ElevationApi paths resolve against the derived base, not against BACKEND_BASE_URL.
     */
    @Provides
    @Singleton
    fun provideElevationApi(@Named("flightLogRetrofit") flightLogRetrofit: Retrofit): ElevationApi =
        flightLogRetrofit.create(ElevationApi::class.java)

    /**
     * A fresh builder carries none of the backend interceptors or the authenticator; below API 25
     * it only gains ISRG Root X1 trust.
     */
    @Provides
    @Singleton
    @Named("mapbox")
    fun provideMapboxOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder().installLetsEncryptTrustIfNeeded().build()

    @Provides
    @Singleton
    @Named("mapboxAccessToken")
    fun provideMapboxAccessToken(): String = MAPBOX_ACCESS_TOKEN

    /**
     * Singleton, so every injection shares one use case around the repository.
     */
    @Provides
    @Singleton
    fun provideObserveFlightLogsUseCase(repo: FlightLogRepository): ObserveFlightLogsUseCase =
        ObserveFlightLogsUseCase(repo)

    /** The e-mail hint captured at OIDC sign-in, kept in [SessionTokenStore]. */
    @Provides
    @Singleton
    fun provideOidcSessionEmailHint(tokenStore: SessionTokenStore): OidcSessionEmailHint =
        object : OidcSessionEmailHint {
            // Each method forwards to the token store, which holds all the state; this object
            // keeps none.
            override fun bindToSubject(subjectId: String) {
                tokenStore.bindOidcDisplayEmailToSubject(subjectId)
            }

            override fun peekForSubject(subjectId: String): String? =
                tokenStore.peekOidcDisplayEmailForSubject(subjectId)

            override fun clear() {
                tokenStore.clearOidcDisplayEmail()
            }
        }

    /**
     * Singleton, so one parser instance, holding the native bridge and keychain store, is shared
     * by every caller.
     */
    @Provides
    @Singleton
    fun provideParseDjiFlightLogToFramesJson(
        nativeBridge: DjiFlightLogNativeBridge,
        store: DjiFlightLogKeychainStore,
    ): ParseDjiFlightLogToFramesJson = ParseDjiFlightLogToFramesJson(nativeBridge, store)

    /**
     * Both extractors take no arguments; the singleton scope means the same instance is injected
     * into the snapshot builder and the CZML/KML use case.
     */
    @Provides
    @Singleton
    fun provideExtractFlightPathPointsFromFramesJson(): ExtractFlightPathPointsFromFramesJson =
        ExtractFlightPathPointsFromFramesJson()

    @Provides
    @Singleton
    fun provideExtractHomeLocationFromFramesJson(): ExtractHomeLocationFromFramesJson =
        ExtractHomeLocationFromFramesJson()

    /**
     * Receives the same extractor instance as
     * provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase.
     */
    @Provides
    @Singleton
    fun provideBuildFlightLogDetailSnapshotFromFramesJson(
        extractFlightPathPointsFromFramesJson: ExtractFlightPathPointsFromFramesJson,
    ): BuildFlightLogDetailSnapshotFromFramesJson =
        BuildFlightLogDetailSnapshotFromFramesJson(extractFlightPathPointsFromFramesJson)

    /**
     * The repository returns one nullable height per coordinate, in input order, so a missing
     * height stays at its index as null.
     */
    @Provides
    @Singleton
    fun provideEnrichFlightPathWithTerrainElevationUseCase(
        terrainElevationRepository: TerrainElevationRepository,
    ): EnrichFlightPathWithTerrainElevationUseCase =
        EnrichFlightPathWithTerrainElevationUseCase(terrainElevationRepository)

    /**
     * CreateCzmlPath has no fields, so one instance serves every call.
     */
    @Provides
    @Singleton
    fun provideCreateCzmlPath(): CreateCzmlPath = CreateCzmlPath()

    @Provides
    @Singleton
    fun provideCreateKmlPath(): CreateKmlPath = CreateKmlPath()

    /**
     * Arguments go in the constructor's order: extractor, HAE converter, CZML builder, KML
     * builder.
     */
    @Provides
    @Singleton
    fun provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(
        extractFlightPathPointsFromFramesJson: ExtractFlightPathPointsFromFramesJson,
        convertFlightPathPointsToHaeUseCase: ConvertFlightPathPointsToHaeUseCase,
        createCzmlPath: CreateCzmlPath,
        createKmlPath: CreateKmlPath,
    ): GenerateAndUploadFlightPathCzmlKmlUseCase =
        GenerateAndUploadFlightPathCzmlKmlUseCase(
            extractFlightPathPointsFromFramesJson,
            convertFlightPathPointsToHaeUseCase,
            createCzmlPath,
            createKmlPath,
        )
}
