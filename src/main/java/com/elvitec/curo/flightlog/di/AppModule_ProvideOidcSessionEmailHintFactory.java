/*
 * Builds an OidcSessionEmailHint from a SessionTokenStore by way of AppModule's
 * provideOidcSessionEmailHint. The store is fetched from its provider only when get runs. The hint
 * is not cached here, so each get makes a fresh call into the module.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideOidcSessionEmailHintFactory implements Factory<OidcSessionEmailHint> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private AppModule_ProvideOidcSessionEmailHintFactory(
      Provider<SessionTokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public OidcSessionEmailHint get() {
    // If resolving the store throws, the module method is never reached.
    return provideOidcSessionEmailHint(tokenStoreProvider.get());
  }

  public static AppModule_ProvideOidcSessionEmailHintFactory create(
      Provider<SessionTokenStore> tokenStoreProvider) {
    return new AppModule_ProvideOidcSessionEmailHintFactory(tokenStoreProvider);
  }

  public static OidcSessionEmailHint provideOidcSessionEmailHint(SessionTokenStore tokenStore) {
    // Static path for callers that already have a store; a null hint from the module ends in a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOidcSessionEmailHint(tokenStore));
  }
}
