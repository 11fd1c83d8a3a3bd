/*
 * Provides an ObserveFlightLogsUseCase by resolving a FlightLogRepository and passing it to
 * AppModule's provideObserveFlightLogsUseCase. create wraps the repository provider. Each get
 * resolves the repository and runs the module method again, keeping no instance.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository;
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideObserveFlightLogsUseCaseFactory implements Factory<ObserveFlightLogsUseCase> {
  private final Provider<FlightLogRepository> repoProvider;

  /**
   * Private, so the only route in is create; the provider is stored without being called.
   */
  private AppModule_ProvideObserveFlightLogsUseCaseFactory(
      Provider<FlightLogRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public ObserveFlightLogsUseCase get() {
    return provideObserveFlightLogsUseCase(repoProvider.get());
  }

  public static AppModule_ProvideObserveFlightLogsUseCaseFactory create(
      Provider<FlightLogRepository> repoProvider) {
    return new AppModule_ProvideObserveFlightLogsUseCaseFactory(repoProvider);
  }

  public static ObserveFlightLogsUseCase provideObserveFlightLogsUseCase(
      FlightLogRepository repo) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // consumers can rely on receiving a non-null use case.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideObserveFlightLogsUseCase(repo));
  }
}
