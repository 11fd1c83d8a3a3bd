/*
 * Supplies ResetOfflinePinUseCase objects through Dagger's Factory interface. get resolves the
 * stored IdentityRepository provider and passes the repository to newInstance, which calls the
 * constructor.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.IdentityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ResetOfflinePinUseCase_Factory implements Factory<ResetOfflinePinUseCase> {
  private final Provider<IdentityRepository> identityRepositoryProvider;

  /**
   * Private, so create is the only entry point.
   */
  private ResetOfflinePinUseCase_Factory(Provider<IdentityRepository> identityRepositoryProvider) {
    this.identityRepositoryProvider = identityRepositoryProvider;
  }

  @Override
  public ResetOfflinePinUseCase get() {
    // Builds a new use case on every call rather than caching one.
    return newInstance(identityRepositoryProvider.get());
  }

  public static ResetOfflinePinUseCase_Factory create(
      Provider<IdentityRepository> identityRepositoryProvider) {
    return new ResetOfflinePinUseCase_Factory(identityRepositoryProvider);
  }

  public static ResetOfflinePinUseCase newInstance(IdentityRepository identityRepository) {
    return new ResetOfflinePinUseCase(identityRepository);
  }
}
