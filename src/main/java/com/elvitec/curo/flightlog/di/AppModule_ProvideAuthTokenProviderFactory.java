/*
 * Builds the AuthTokenProvider binding from an AuthSessionRepository: get() resolves the
 * repository, then the static provide method hands it to AppModule.INSTANCE and checks the result.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.common.AuthTokenProvider;
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAuthTokenProviderFactory implements Factory<AuthTokenProvider> {
  private final Provider<AuthSessionRepository> authSessionRepositoryProvider;

  private AppModule_ProvideAuthTokenProviderFactory(
      Provider<AuthSessionRepository> authSessionRepositoryProvider) {
    this.authSessionRepositoryProvider = authSessionRepositoryProvider;
  }

  @Override
  public AuthTokenProvider get() {
    // The repository is fetched before the module method runs, so any exception while creating it
    // comes out of this get() rather than from inside AppModule.
    return provideAuthTokenProvider(authSessionRepositoryProvider.get());
  }

  public static AppModule_ProvideAuthTokenProviderFactory create(
      Provider<AuthSessionRepository> authSessionRepositoryProvider) {
    return new AppModule_ProvideAuthTokenProviderFactory(authSessionRepositoryProvider);
  }

  public static AuthTokenProvider provideAuthTokenProvider(
      AuthSessionRepository authSessionRepository) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null token provider.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthTokenProvider(authSessionRepository));
  }
}
