/*
 * Supplies a String value from AppModule's provideMapboxAccessToken. Because the binding takes no
 * inputs, one shared factory object serves every caller.
 */
package com.elvitec.curo.flightlog.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideMapboxAccessTokenFactory implements Factory<String> {
  @Override
  public String get() {
    return provideMapboxAccessToken();
  }

  public static AppModule_ProvideMapboxAccessTokenFactory create() {
    // Every call returns the same holder instance.
    return InstanceHolder.INSTANCE;
  }

  public static String provideMapboxAccessToken() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMapboxAccessToken());
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes InstanceHolder once, on the first create call, so the single factory is
     * built lazily.
     */
    static final AppModule_ProvideMapboxAccessTokenFactory INSTANCE = new AppModule_ProvideMapboxAccessTokenFactory();
  }
}
