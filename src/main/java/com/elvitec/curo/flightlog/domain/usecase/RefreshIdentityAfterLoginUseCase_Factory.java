/*
 * Supplies RefreshIdentityAfterLoginUseCase objects through Dagger's Factory interface from an
 * identity repository provider and a login session repository provider. create stores both
 * providers, and get resolves them and delegates to newInstance, which calls the constructor with
 * the identity repository first.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.IdentityRepository;
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RefreshIdentityAfterLoginUseCase_Factory implements Factory<RefreshIdentityAfterLoginUseCase> {
  private final Provider<IdentityRepository> identityRepositoryProvider;

  private final Provider<LoginSessionRepository> loginSessionRepositoryProvider;

  private RefreshIdentityAfterLoginUseCase_Factory(
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider) {
    this.identityRepositoryProvider = identityRepositoryProvider;
    this.loginSessionRepositoryProvider = loginSessionRepositoryProvider;
  }

  @Override
  public RefreshIdentityAfterLoginUseCase get() {
    // The identity provider is queried before the session provider, matching the constructor's
    // parameter order. Each call yields a fresh use case.
    return newInstance(identityRepositoryProvider.get(), loginSessionRepositoryProvider.get());
  }

  public static RefreshIdentityAfterLoginUseCase_Factory create(
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider) {
    return new RefreshIdentityAfterLoginUseCase_Factory(identityRepositoryProvider, loginSessionRepositoryProvider);
  }

  /**
   * Callers that already hold both repositories can use this to skip the providers entirely.
   */
  public static RefreshIdentityAfterLoginUseCase newInstance(IdentityRepository identityRepository,
      LoginSessionRepository loginSessionRepository) {
    return new RefreshIdentityAfterLoginUseCase(identityRepository, loginSessionRepository);
  }
}
