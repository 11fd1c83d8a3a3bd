/*
 * Tells Hilt which concrete class to supply for each domain-facing interface: auth, repositories,
 * flight-log processing, elevation lookups and connectivity. Callers then depend only on the
 * interfaces. Each abstract method is a @Binds mapping: its single parameter is the implementation
 * and its return type is the key it satisfies. Dagger generates the wiring at compile time, so no
 * method body ever runs. All bindings live in the application-wide SingletonComponent. Most are
 * @Singleton and share one instance; the unscoped ones follow the implementation class's own scope
 * or produce a fresh instance per injection.
 */
package com.elvitec.curo.flightlog.di

import com.elvitec.curo.flightlog.data.elevation.FlightLogEllipsoidHeightRepository
import com.elvitec.curo.flightlog.data.flightlog.AppSyncFlightLogPosterImpl
import com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl
import com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl
import com.elvitec.curo.flightlog.data.mapbox.MapboxTerrainRgbElevationRepository
import com.elvitec.curo.flightlog.data.repo.FlightLogRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.IdentityRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.LoginSessionRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.PilotRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.ProjectRepositoryImpl
import com.elvitec.curo.flightlog.data.repo.SyncHistoryRepositoryImpl
import com.elvitec.curo.flightlog.domain.auth.ActiveCredentialSlot
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenGrantSource
import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogKeychainStore
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogNativeBridge
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfoProvider
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightLogPoster
import com.elvitec.curo.flightlog.domain.flightlog.DecryptedFlightArtifactsGateway
import com.elvitec.curo.flightlog.domain.mission.TerrainElevationRepository
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository
import com.elvitec.curo.flightlog.domain.repo.EllipsoidHeightRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository
import com.elvitec.curo.flightlog.domain.repo.PilotRepository
import com.elvitec.curo.flightlog.domain.repo.ProjectRepository
import com.elvitec.curo.flightlog.domain.repo.SelectedProjectRepository
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort
import com.elvitec.curo.flightlog.domain.session.OfflineUnlockPort
import com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher
import com.elvitec.curo.flightlog.infrastructure.auth.PilotOAuthTokenBinderImpl
import com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl
import com.elvitec.curo.flightlog.infrastructure.auth.PilotUploadTokenProviderImpl
import com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot
import com.elvitec.curo.flightlog.infrastructure.device.AndroidAppSyncClientInfoProvider
import com.elvitec.curo.flightlog.infrastructure.flightlog.DecryptedFlightArtifactsGatewayImpl
import com.elvitec.curo.flightlog.infrastructure.flightlog.FlightLogParseCacheRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.project.SelectedProjectRepositoryImpl
import com.elvitec.curo.flightlog.infrastructure.session.InternetConnectivityAdapter
import com.elvitec.curo.flightlog.infrastructure.session.OfflineUnlockAdapter
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAuthSessionRepository(
        impl: AuthSessionRepositoryImpl
    ): AuthSessionRepository

    @Binds
    @Singleton
    abstract fun bindPilotUploadTokenProvider(
        impl: PilotUploadTokenProviderImpl,
    ): PilotUploadTokenProvider

    /**
     * The implementation name differs from the interface here and at the grant-source binding
     * below, so this module is the only place the pairing is visible.
     */
    @Binds
    @Singleton
    abstract fun bindActiveCredentialSlot(
        impl: SessionCredentialSlot,
    ): ActiveCredentialSlot

    @Binds
    @Singleton
    abstract fun bindPilotOAuthTokenBinder(
        impl: PilotOAuthTokenBinderImpl,
    ): PilotOAuthTokenBinder

    @Binds
    @Singleton
    abstract fun bindPilotTokenDirectory(
        impl: PilotTokenDirectoryImpl,
    ): PilotTokenDirectory

    /**
     * Requests for PilotTokenGrantSource receive OAuthTokenRefresher, and with the scope on this
     * binding one refresher is shared across every injection of the interface.
     */
    @Binds
    @Singleton
    abstract fun bindPilotTokenGrantSource(
        impl: OAuthTokenRefresher,
    ): PilotTokenGrantSource

    @Binds
    abstract fun bindLoginSessionRepository(
        impl: LoginSessionRepositoryImpl
    ): LoginSessionRepository

    @Binds
    abstract fun bindFlightLogRepository(
        impl: FlightLogRepositoryImpl
    ): FlightLogRepository

    @Binds
    abstract fun bindSyncHistoryRepository(
        impl: SyncHistoryRepositoryImpl
    ): SyncHistoryRepository

    @Binds
    abstract fun bindPilotRepository(
        impl: PilotRepositoryImpl
    ): PilotRepository

    /**
     * ProjectRepository and SelectedProjectRepository are both scoped, so every consumer of either
     * interface reaches the same instance for the life of the component.
     */
    @Binds
    @Singleton
    abstract fun bindProjectRepository(
        impl: ProjectRepositoryImpl
    ): ProjectRepository

    @Binds
    @Singleton
    abstract fun bindSelectedProjectRepository(
        impl: SelectedProjectRepositoryImpl
    ): SelectedProjectRepository

    @Binds
    abstract fun bindIdentityRepository(
        impl: IdentityRepositoryImpl
    ): IdentityRepository

    /**
     * The flight-log bindings from here through the native bridge are all singletons, so consumers
     * share one poster, gateway, parse cache, keychain store and bridge.
     */
    @Binds
    @Singleton
    abstract fun bindAppSyncFlightLogPoster(
        impl: AppSyncFlightLogPosterImpl,
    ): AppSyncFlightLogPoster

    @Binds
    @Singleton
    abstract fun bindDecryptedFlightArtifactsGateway(
        impl: DecryptedFlightArtifactsGatewayImpl,
    ): DecryptedFlightArtifactsGateway

    @Binds
    @Singleton
    abstract fun bindFlightLogParseCacheRepository(
        impl: FlightLogParseCacheRepositoryImpl,
    ): FlightLogParseCacheRepository

    @Binds
    @Singleton
    abstract fun bindDjiFlightLogKeychainStore(
        impl: DjiFlightLogKeychainStoreImpl,
    ): DjiFlightLogKeychainStore

    @Binds
    @Singleton
    abstract fun bindDjiFlightLogNativeBridge(
        impl: DjiFlightLogNativeBridgeImpl,
    ): DjiFlightLogNativeBridge

    @Binds
    @Singleton
    abstract fun bindAppSyncClientInfoProvider(
        impl: AndroidAppSyncClientInfoProvider
    ): AppSyncClientInfoProvider

    /**
     * Terrain lookups go to the Mapbox terrain-RGB implementation. Switching providers means
     * changing only this parameter type, provided the new class implements
     * TerrainElevationRepository.
     */
    @Binds
    @Singleton
    abstract fun bindTerrainElevationRepository(
        impl: MapboxTerrainRgbElevationRepository
    ): TerrainElevationRepository

    @Binds
    @Singleton
    abstract fun bindEllipsoidHeightRepository(
        impl: FlightLogEllipsoidHeightRepository
    ): EllipsoidHeightRepository

    @Binds
    @Singleton
    abstract fun bindInternetConnectivityPort(
        impl: InternetConnectivityAdapter
    ): InternetConnectivityPort

    @Binds
    @Singleton
    abstract fun bindOfflineUnlockPort(
        impl: OfflineUnlockAdapter
    ): OfflineUnlockPort
}
