/*
 * Creates PilotOAuthTokenBinderImpl for Dagger by combining the session token store with the pilot
 * token directory. get() resolves both providers, token store first, and forwards them to
 * newInstance. create() only stores the providers, so neither dependency is built until a binder
 * is requested.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PilotOAuthTokenBinderImpl_Factory implements Factory<PilotOAuthTokenBinderImpl> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private final Provider<PilotTokenDirectory> directoryProvider;

  private PilotOAuthTokenBinderImpl_Factory(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<PilotTokenDirectory> directoryProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.directoryProvider = directoryProvider;
  }

  @Override
  public PilotOAuthTokenBinderImpl get() {
    return newInstance(tokenStoreProvider.get(), directoryProvider.get());
  }

  public static PilotOAuthTokenBinderImpl_Factory create(
      Provider<SessionTokenStore> tokenStoreProvider,
      Provider<PilotTokenDirectory> directoryProvider) {
    return new PilotOAuthTokenBinderImpl_Factory(tokenStoreProvider, directoryProvider);
  }

  /**
   * Direct construction path for dependencies that are already resolved; the argument order
   * follows the binder constructor.
   */
  public static PilotOAuthTokenBinderImpl newInstance(SessionTokenStore tokenStore,
      PilotTokenDirectory directory) {
    return new PilotOAuthTokenBinderImpl(tokenStore, directory);
  }
}
