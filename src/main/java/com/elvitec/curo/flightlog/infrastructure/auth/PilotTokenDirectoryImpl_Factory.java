/*
 * Constructs PilotTokenDirectoryImpl from an Android Context for Dagger. create() keeps the
 * context provider, and each get() resolves it and builds a new directory through newInstance.
 * newInstance can also be called directly with a context already in hand.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PilotTokenDirectoryImpl_Factory implements Factory<PilotTokenDirectoryImpl> {
  private final Provider<Context> contextProvider;

  private PilotTokenDirectoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PilotTokenDirectoryImpl get() {
    return newInstance(contextProvider.get());
  }

  public static PilotTokenDirectoryImpl_Factory create(Provider<Context> contextProvider) {
    return new PilotTokenDirectoryImpl_Factory(contextProvider);
  }

  public static PilotTokenDirectoryImpl newInstance(Context context) {
    return new PilotTokenDirectoryImpl(context);
  }
}
