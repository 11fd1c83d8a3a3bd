/*
 * Builds DjiFlightRecordStorageAccess objects from a Context provider, and create only stores that
 * provider. Each get pulls a Context and passes it to newInstance.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightRecordStorageAccess_Factory implements Factory<DjiFlightRecordStorageAccess> {
  private final Provider<Context> contextProvider;

  private DjiFlightRecordStorageAccess_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DjiFlightRecordStorageAccess get() {
    return newInstance(contextProvider.get());
  }

  public static DjiFlightRecordStorageAccess_Factory create(Provider<Context> contextProvider) {
    return new DjiFlightRecordStorageAccess_Factory(contextProvider);
  }

  /**
   * Callers outside the container can use this method to build storage access with the Context
   * they choose.
   */
  public static DjiFlightRecordStorageAccess newInstance(Context context) {
    return new DjiFlightRecordStorageAccess(context);
  }
}
