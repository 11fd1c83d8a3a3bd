/*
 * Builds FlightLogEllipsoidHeightRepository objects for dependency injection: create wraps a
 * provider of the elevation API, and each get call pulls an API from that provider and hands it to
 * newInstance, which calls the constructor.
 */
package com.elvitec.curo.flightlog.data.elevation;

import com.elvitec.curo.flightlog.core.network.ElevationApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FlightLogEllipsoidHeightRepository_Factory implements Factory<FlightLogEllipsoidHeightRepository> {
  private final Provider<ElevationApi> elevationApiProvider;

  private FlightLogEllipsoidHeightRepository_Factory(
      Provider<ElevationApi> elevationApiProvider) {
    this.elevationApiProvider = elevationApiProvider;
  }

  @Override
  public FlightLogEllipsoidHeightRepository get() {
    // The API is fetched at call time, not when the factory is made, so each get uses whatever the
    // provider returns at that moment.
    return newInstance(elevationApiProvider.get());
  }

  public static FlightLogEllipsoidHeightRepository_Factory create(
      Provider<ElevationApi> elevationApiProvider) {
    return new FlightLogEllipsoidHeightRepository_Factory(elevationApiProvider);
  }

  public static FlightLogEllipsoidHeightRepository newInstance(ElevationApi elevationApi) {
    return new FlightLogEllipsoidHeightRepository(elevationApi);
  }
}
