/*
 * Supplies DjiFlightLogKeychainStoreImpl instances, each built from the Context that the stored
 * provider returns when get is called.
 */
package com.elvitec.curo.flightlog.data.flightlog.dji;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightLogKeychainStoreImpl_Factory implements Factory<DjiFlightLogKeychainStoreImpl> {
  /**
   * Resolved on every get, not once at creation, so each call does a fresh Context lookup and
   * builds a new store.
   */
  private final Provider<Context> appContextProvider;

  private DjiFlightLogKeychainStoreImpl_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DjiFlightLogKeychainStoreImpl get() {
    return newInstance(appContextProvider.get());
  }

  public static DjiFlightLogKeychainStoreImpl_Factory create(
      Provider<Context> appContextProvider) {
    return new DjiFlightLogKeychainStoreImpl_Factory(appContextProvider);
  }

  public static DjiFlightLogKeychainStoreImpl newInstance(Context appContext) {
    return new DjiFlightLogKeychainStoreImpl(appContext);
  }
}
