/*
 * Supplies the flight log sync URL string from AppModule.INSTANCE, needing no inputs, through one
 * shared factory.
 */
package com.elvitec.curo.flightlog.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFlightLogSyncUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideFlightLogSyncUrl();
  }

  public static AppModule_ProvideFlightLogSyncUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideFlightLogSyncUrl() {
    // A null URL from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFlightLogSyncUrl());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideFlightLogSyncUrlFactory INSTANCE = new AppModule_ProvideFlightLogSyncUrlFactory();
  }
}
