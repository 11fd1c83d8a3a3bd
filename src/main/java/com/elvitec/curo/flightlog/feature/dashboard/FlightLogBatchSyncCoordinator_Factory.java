/*
 * Builds FlightLogBatchSyncCoordinator with its no-argument constructor; the factory has no state,
 * so create hands out one shared instance.
 */
package com.elvitec.curo.flightlog.feature.dashboard;

import dagger.internal.Factory;

public final class FlightLogBatchSyncCoordinator_Factory implements Factory<FlightLogBatchSyncCoordinator> {
  @Override
  public FlightLogBatchSyncCoordinator get() {
    // Returns a new coordinator on each call, and this factory keeps no reference to what it
    // returns.
    return newInstance();
  }

  public static FlightLogBatchSyncCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FlightLogBatchSyncCoordinator newInstance() {
    return new FlightLogBatchSyncCoordinator();
  }

  private static final class InstanceHolder {
    static final FlightLogBatchSyncCoordinator_Factory INSTANCE = new FlightLogBatchSyncCoordinator_Factory();
  }
}
