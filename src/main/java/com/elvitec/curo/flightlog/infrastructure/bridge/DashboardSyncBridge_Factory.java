/*
 * Builds DashboardSyncBridge objects for dependency injection. The container calls create once
 * with a Context provider. Each later get pulls a Context from that provider and passes it to
 * newInstance, so every get call returns a new bridge.
 */
package com.elvitec.curo.flightlog.infrastructure.bridge;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DashboardSyncBridge_Factory implements Factory<DashboardSyncBridge> {
  private final Provider<Context> contextProvider;

  private DashboardSyncBridge_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DashboardSyncBridge get() {
    return newInstance(contextProvider.get());
  }

  public static DashboardSyncBridge_Factory create(Provider<Context> contextProvider) {
    return new DashboardSyncBridge_Factory(contextProvider);
  }

  public static DashboardSyncBridge newInstance(Context context) {
    return new DashboardSyncBridge(context);
  }
}
