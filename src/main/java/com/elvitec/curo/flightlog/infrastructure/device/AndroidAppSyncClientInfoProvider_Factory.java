/*
 * Supplies AndroidAppSyncClientInfoProvider objects, which are built with no arguments, so create
 * hands out one shared factory.
 */
package com.elvitec.curo.flightlog.infrastructure.device;

import dagger.internal.Factory;

public final class AndroidAppSyncClientInfoProvider_Factory implements Factory<AndroidAppSyncClientInfoProvider> {
  /**
   * Each get builds a new provider through newInstance, because this factory keeps no cached
   * instance.
   */
  @Override
  public AndroidAppSyncClientInfoProvider get() {
    return newInstance();
  }

  public static AndroidAppSyncClientInfoProvider_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AndroidAppSyncClientInfoProvider newInstance() {
    return new AndroidAppSyncClientInfoProvider();
  }

  private static final class InstanceHolder {
    static final AndroidAppSyncClientInfoProvider_Factory INSTANCE = new AndroidAppSyncClientInfoProvider_Factory();
  }
}
