/*
 * Supplies AppSyncFlightLogPosterImpl instances: the factory holds a provider for the upload
 * service, and get resolves it and passes it to newInstance, the one place the constructor is
 * called.
 */
package com.elvitec.curo.flightlog.data.flightlog;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSyncFlightLogPosterImpl_Factory implements Factory<AppSyncFlightLogPosterImpl> {
  private final Provider<FlightLogsUploadService> flightLogsUploadServiceProvider;

  /**
   * Private so that instances come only through create.
   */
  private AppSyncFlightLogPosterImpl_Factory(
      Provider<FlightLogsUploadService> flightLogsUploadServiceProvider) {
    this.flightLogsUploadServiceProvider = flightLogsUploadServiceProvider;
  }

  @Override
  public AppSyncFlightLogPosterImpl get() {
    return newInstance(flightLogsUploadServiceProvider.get());
  }

  public static AppSyncFlightLogPosterImpl_Factory create(
      Provider<FlightLogsUploadService> flightLogsUploadServiceProvider) {
    return new AppSyncFlightLogPosterImpl_Factory(flightLogsUploadServiceProvider);
  }

  /**
   * Usable without any provider when the caller already holds an upload service.
   */
  public static AppSyncFlightLogPosterImpl newInstance(
      FlightLogsUploadService flightLogsUploadService) {
    return new AppSyncFlightLogPosterImpl(flightLogsUploadService);
  }
}
