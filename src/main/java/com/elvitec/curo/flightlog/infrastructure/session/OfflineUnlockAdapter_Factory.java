/*
 * Supplies OfflineUnlockAdapter objects to Dagger from a SessionTokenStore provider. create
 * captures the provider, and get resolves it on each call, so every adapter is built through
 * newInstance with whatever store the provider returns then.
 */
package com.elvitec.curo.flightlog.infrastructure.session;

import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OfflineUnlockAdapter_Factory implements Factory<OfflineUnlockAdapter> {
  private final Provider<SessionTokenStore> sessionTokenStoreProvider;

  private OfflineUnlockAdapter_Factory(Provider<SessionTokenStore> sessionTokenStoreProvider) {
    this.sessionTokenStoreProvider = sessionTokenStoreProvider;
  }

  @Override
  public OfflineUnlockAdapter get() {
    return newInstance(sessionTokenStoreProvider.get());
  }

  public static OfflineUnlockAdapter_Factory create(
      Provider<SessionTokenStore> sessionTokenStoreProvider) {
    return new OfflineUnlockAdapter_Factory(sessionTokenStoreProvider);
  }

  /**
   * Constructs the adapter directly with a given store and skips the provider.
   */
  public static OfflineUnlockAdapter newInstance(SessionTokenStore sessionTokenStore) {
    return new OfflineUnlockAdapter(sessionTokenStore);
  }
}
