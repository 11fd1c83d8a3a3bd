/*
 * Builds InternetConnectivityAdapter instances for Dagger. The factory keeps only a Context
 * provider, which get resolves on each call before passing the result to newInstance to run the
 * constructor.
 */
package com.elvitec.curo.flightlog.infrastructure.session;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InternetConnectivityAdapter_Factory implements Factory<InternetConnectivityAdapter> {
  private final Provider<Context> appContextProvider;

  private InternetConnectivityAdapter_Factory(Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public InternetConnectivityAdapter get() {
    return newInstance(appContextProvider.get());
  }

  /**
   * This is the only way to obtain the factory, since its constructor is private.
   */
  public static InternetConnectivityAdapter_Factory create(Provider<Context> appContextProvider) {
    return new InternetConnectivityAdapter_Factory(appContextProvider);
  }

  public static InternetConnectivityAdapter newInstance(Context appContext) {
    return new InternetConnectivityAdapter(appContext);
  }
}
