/*
 * Supplies DjiFlightLogNativeBridgeImpl objects, which need no dependencies; create hands out one
 * shared factory, while get builds a new bridge on each call.
 */
package com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge;

import dagger.internal.Factory;

public final class DjiFlightLogNativeBridgeImpl_Factory implements Factory<DjiFlightLogNativeBridgeImpl> {
  @Override
  public DjiFlightLogNativeBridgeImpl get() {
    return newInstance();
  }

  public static DjiFlightLogNativeBridgeImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DjiFlightLogNativeBridgeImpl newInstance() {
    return new DjiFlightLogNativeBridgeImpl();
  }

  /**
   * The holder class defers creating the shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final DjiFlightLogNativeBridgeImpl_Factory INSTANCE = new DjiFlightLogNativeBridgeImpl_Factory();
  }
}
