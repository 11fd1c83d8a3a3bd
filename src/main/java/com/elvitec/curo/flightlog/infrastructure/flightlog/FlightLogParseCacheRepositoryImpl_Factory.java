/*
 * Builds FlightLogParseCacheRepositoryImpl objects from three providers: Context, the flight log
 * repository, and the parser that turns a DJI flight log into frames JSON. The create method
 * stores the providers. Each get resolves all three in constructor order and hands them to
 * newInstance. The result is a new repository, unless the container scopes this binding itself.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog;

import android.content.Context;

import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson;
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FlightLogParseCacheRepositoryImpl_Factory implements Factory<FlightLogParseCacheRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<FlightLogRepository> flightLogRepositoryProvider;

  /**
   * This field holds the parser dependency, which comes from the domain layer, while the
   * repository behind it is reached through the FlightLogRepository interface.
   */
  private final Provider<ParseDjiFlightLogToFramesJson> parseDjiFlightLogToFramesJsonProvider;

  private FlightLogParseCacheRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<ParseDjiFlightLogToFramesJson> parseDjiFlightLogToFramesJsonProvider) {
    this.contextProvider = contextProvider;
    this.flightLogRepositoryProvider = flightLogRepositoryProvider;
    this.parseDjiFlightLogToFramesJsonProvider = parseDjiFlightLogToFramesJsonProvider;
  }

  @Override
  public FlightLogParseCacheRepositoryImpl get() {
    // Each provider is called once per get, so unscoped dependencies are rebuilt for every
    // repository this factory creates.
    return newInstance(contextProvider.get(), flightLogRepositoryProvider.get(), parseDjiFlightLogToFramesJsonProvider.get());
  }

  public static FlightLogParseCacheRepositoryImpl_Factory create(
      Provider<Context> contextProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<ParseDjiFlightLogToFramesJson> parseDjiFlightLogToFramesJsonProvider) {
    return new FlightLogParseCacheRepositoryImpl_Factory(contextProvider, flightLogRepositoryProvider, parseDjiFlightLogToFramesJsonProvider);
  }

  /**
   * Callers outside the container can use this method to supply their own repository and parser.
   */
  public static FlightLogParseCacheRepositoryImpl newInstance(Context context,
      FlightLogRepository flightLogRepository,
      ParseDjiFlightLogToFramesJson parseDjiFlightLogToFramesJson) {
    return new FlightLogParseCacheRepositoryImpl(context, flightLogRepository, parseDjiFlightLogToFramesJson);
  }
}
