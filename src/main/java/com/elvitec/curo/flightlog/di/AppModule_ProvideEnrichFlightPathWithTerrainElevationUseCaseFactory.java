/*
 * Binds EnrichFlightPathWithTerrainElevationUseCase by resolving a TerrainElevationRepository and
 * handing it to AppModule.INSTANCE. The factory is created once through create() with the
 * repository provider; each get() then looks the repository up again and asks the module for a use
 * case, failing with a NullPointerException if the module returns null.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.mission.EnrichFlightPathWithTerrainElevationUseCase;
import com.elvitec.curo.flightlog.domain.mission.TerrainElevationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory implements Factory<EnrichFlightPathWithTerrainElevationUseCase> {
  /**
   * Only a provider is stored, so the repository is not built until the first get() call.
   */
  private final Provider<TerrainElevationRepository> terrainElevationRepositoryProvider;

  private AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory(
      Provider<TerrainElevationRepository> terrainElevationRepositoryProvider) {
    this.terrainElevationRepositoryProvider = terrainElevationRepositoryProvider;
  }

  @Override
  public EnrichFlightPathWithTerrainElevationUseCase get() {
    return provideEnrichFlightPathWithTerrainElevationUseCase(terrainElevationRepositoryProvider.get());
  }

  public static AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory create(
      Provider<TerrainElevationRepository> terrainElevationRepositoryProvider) {
    return new AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory(terrainElevationRepositoryProvider);
  }

  public static EnrichFlightPathWithTerrainElevationUseCase provideEnrichFlightPathWithTerrainElevationUseCase(
      TerrainElevationRepository terrainElevationRepository) {
    // The null check happens here, so both get() and direct static callers get the same guarantee.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEnrichFlightPathWithTerrainElevationUseCase(terrainElevationRepository));
  }
}
