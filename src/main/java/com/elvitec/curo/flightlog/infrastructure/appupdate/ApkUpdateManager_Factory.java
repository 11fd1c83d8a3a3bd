/*
 * Constructs ApkUpdateManager from an Android Context for Dagger. create() stores the context
 * provider, and each get() resolves it and builds a new manager through newInstance. newInstance
 * can also be called directly when a context is already at hand.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApkUpdateManager_Factory implements Factory<ApkUpdateManager> {
  private final Provider<Context> contextProvider;

  private ApkUpdateManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkUpdateManager get() {
    return newInstance(contextProvider.get());
  }

  public static ApkUpdateManager_Factory create(Provider<Context> contextProvider) {
    return new ApkUpdateManager_Factory(contextProvider);
  }

  public static ApkUpdateManager newInstance(Context context) {
    return new ApkUpdateManager(context);
  }
}
