/*
 * Supplies SyncParsedFlightLogToBackendUseCase objects through Dagger's Factory interface from
 * four providers. They supply a GenerateAndUploadFlightPathCzmlKmlUseCase, a decrypted flight
 * artifacts gateway, an AppSync flight log poster and an AppSync client info provider. create
 * stores the providers, get resolves each one and passes the results to newInstance, and
 * newInstance calls the constructor with them in that order.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.flightlog.AppSyncClientInfoProvider;
import com.elvitec.curo.flightlog.domain.flightlog.AppSyncFlightLogPoster;
import com.elvitec.curo.flightlog.domain.flightlog.DecryptedFlightArtifactsGateway;
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SyncParsedFlightLogToBackendUseCase_Factory implements Factory<SyncParsedFlightLogToBackendUseCase> {
  private final Provider<GenerateAndUploadFlightPathCzmlKmlUseCase> generateCzmlKmlProvider;

  private final Provider<DecryptedFlightArtifactsGateway> artifactsGatewayProvider;

  private final Provider<AppSyncFlightLogPoster> appSyncPosterProvider;

  /**
   * This field is a Dagger Provider wrapping an AppSyncClientInfoProvider, so calling get on it
   * yields the domain object rather than client info itself.
   */
  private final Provider<AppSyncClientInfoProvider> appSyncClientInfoProvider;

  private SyncParsedFlightLogToBackendUseCase_Factory(
      Provider<GenerateAndUploadFlightPathCzmlKmlUseCase> generateCzmlKmlProvider,
      Provider<DecryptedFlightArtifactsGateway> artifactsGatewayProvider,
      Provider<AppSyncFlightLogPoster> appSyncPosterProvider,
      Provider<AppSyncClientInfoProvider> appSyncClientInfoProvider) {
    this.generateCzmlKmlProvider = generateCzmlKmlProvider;
    this.artifactsGatewayProvider = artifactsGatewayProvider;
    this.appSyncPosterProvider = appSyncPosterProvider;
    this.appSyncClientInfoProvider = appSyncClientInfoProvider;
  }

  @Override
  public SyncParsedFlightLogToBackendUseCase get() {
    // All four providers are resolved in argument order on each call, and a new use case is built
    // every time.
    return newInstance(generateCzmlKmlProvider.get(), artifactsGatewayProvider.get(), appSyncPosterProvider.get(), appSyncClientInfoProvider.get());
  }

  public static SyncParsedFlightLogToBackendUseCase_Factory create(
      Provider<GenerateAndUploadFlightPathCzmlKmlUseCase> generateCzmlKmlProvider,
      Provider<DecryptedFlightArtifactsGateway> artifactsGatewayProvider,
      Provider<AppSyncFlightLogPoster> appSyncPosterProvider,
      Provider<AppSyncClientInfoProvider> appSyncClientInfoProvider) {
    return new SyncParsedFlightLogToBackendUseCase_Factory(generateCzmlKmlProvider, artifactsGatewayProvider, appSyncPosterProvider, appSyncClientInfoProvider);
  }

  /**
   * Here the parameter named appSyncClientInfoProvider is the resolved domain object, not a Dagger
   * provider, so callers pass it directly.
   */
  public static SyncParsedFlightLogToBackendUseCase newInstance(
      GenerateAndUploadFlightPathCzmlKmlUseCase generateCzmlKml,
      DecryptedFlightArtifactsGateway artifactsGateway, AppSyncFlightLogPoster appSyncPoster,
      AppSyncClientInfoProvider appSyncClientInfoProvider) {
    return new SyncParsedFlightLogToBackendUseCase(generateCzmlKml, artifactsGateway, appSyncPoster, appSyncClientInfoProvider);
  }
}
