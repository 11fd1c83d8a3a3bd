/*
 * Creates SessionCredentialSlot around the session token store for Dagger. create() stores the
 * token store provider, and each get() resolves it and wraps the result in a new slot through
 * newInstance. The token store provider is not called until get() runs.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionCredentialSlot_Factory implements Factory<SessionCredentialSlot> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private SessionCredentialSlot_Factory(Provider<SessionTokenStore> tokenStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SessionCredentialSlot get() {
    return newInstance(tokenStoreProvider.get());
  }

  public static SessionCredentialSlot_Factory create(
      Provider<SessionTokenStore> tokenStoreProvider) {
    return new SessionCredentialSlot_Factory(tokenStoreProvider);
  }

  public static SessionCredentialSlot newInstance(SessionTokenStore tokenStore) {
    return new SessionCredentialSlot(tokenStore);
  }
}
