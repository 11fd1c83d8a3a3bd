/*
 * Supplies the boolean KeyModule entry to Dagger. get() and provide() both delegate to
 * KeyModule.provide(). create() returns one shared instance, which is possible because the factory
 * keeps no state.
 */
package com.elvitec.curo.flightlog.feature.synchistory;

import dagger.internal.Factory;

public final class SyncHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SyncHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SyncHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create() call, so JVM class initialization builds
   * the shared instance lazily and only once.
   */
  private static final class InstanceHolder {
    static final SyncHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SyncHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
