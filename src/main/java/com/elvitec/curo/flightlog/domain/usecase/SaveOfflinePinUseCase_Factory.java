/*
 * Supplies SaveOfflinePinUseCase objects through Dagger's Factory interface. It holds one
 * IdentityRepository provider, which get resolves on each call and hands to newInstance.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.IdentityRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SaveOfflinePinUseCase_Factory implements Factory<SaveOfflinePinUseCase> {
  private final Provider<IdentityRepository> identityRepositoryProvider;

  private SaveOfflinePinUseCase_Factory(Provider<IdentityRepository> identityRepositoryProvider) {
    this.identityRepositoryProvider = identityRepositoryProvider;
  }

  @Override
  public SaveOfflinePinUseCase get() {
    // No instance is cached, so two calls return two distinct use case objects.
    return newInstance(identityRepositoryProvider.get());
  }

  public static SaveOfflinePinUseCase_Factory create(
      Provider<IdentityRepository> identityRepositoryProvider) {
    return new SaveOfflinePinUseCase_Factory(identityRepositoryProvider);
  }

  /**
   * Static path for callers that already have a repository. It does nothing beyond invoking the
   * constructor.
   */
  public static SaveOfflinePinUseCase newInstance(IdentityRepository identityRepository) {
    return new SaveOfflinePinUseCase(identityRepository);
  }
}
