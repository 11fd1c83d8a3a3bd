/*
 * Supplies FirebaseRemoteConfigProvider objects, which are built with no arguments, so one shared
 * factory serves every create call.
 */
package com.elvitec.curo.flightlog.infrastructure.config;

import dagger.internal.Factory;

public final class FirebaseRemoteConfigProvider_Factory implements Factory<FirebaseRemoteConfigProvider> {
  @Override
  public FirebaseRemoteConfigProvider get() {
    return newInstance();
  }

  public static FirebaseRemoteConfigProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseRemoteConfigProvider newInstance() {
    return new FirebaseRemoteConfigProvider();
  }

  /**
   * Java loads this holder class only when create first reads INSTANCE, so the single factory is
   * built lazily and just once.
   */
  private static final class InstanceHolder {
    static final FirebaseRemoteConfigProvider_Factory INSTANCE = new FirebaseRemoteConfigProvider_Factory();
  }
}
