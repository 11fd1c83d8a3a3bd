/*
 * Constructs SessionTokenStore from an Android Context for Dagger. create() captures the context
 * provider, and get() resolves it and builds a new store on every call. Several auth classes can
 * therefore share one store only through how this binding is scoped.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionTokenStore_Factory implements Factory<SessionTokenStore> {
  private final Provider<Context> contextProvider;

  private SessionTokenStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionTokenStore get() {
    return newInstance(contextProvider.get());
  }

  public static SessionTokenStore_Factory create(Provider<Context> contextProvider) {
    return new SessionTokenStore_Factory(contextProvider);
  }

  public static SessionTokenStore newInstance(Context context) {
    return new SessionTokenStore(context);
  }
}
