/*
 * Supplies FlightLogsUploadService instances from two providers, the logs API and a sync URL
 * string; create stores both, and each get resolves them in that order and forwards them to
 * newInstance, which calls the constructor.
 */
package com.elvitec.curo.flightlog.data.flightlog;

import com.elvitec.curo.flightlog.core.network.FlightLogsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FlightLogsUploadService_Factory implements Factory<FlightLogsUploadService> {
  private final Provider<FlightLogsApi> flightLogsApiProvider;

  private final Provider<String> flightLogSyncUrlProvider;

  private FlightLogsUploadService_Factory(Provider<FlightLogsApi> flightLogsApiProvider,
      Provider<String> flightLogSyncUrlProvider) {
    this.flightLogsApiProvider = flightLogsApiProvider;
    this.flightLogSyncUrlProvider = flightLogSyncUrlProvider;
  }

  @Override
  public FlightLogsUploadService get() {
    // The URL is typed only as String, so the type alone does not say which string is bound; the
    // provider passed to create decides it.
    return newInstance(flightLogsApiProvider.get(), flightLogSyncUrlProvider.get());
  }

  public static FlightLogsUploadService_Factory create(
      Provider<FlightLogsApi> flightLogsApiProvider, Provider<String> flightLogSyncUrlProvider) {
    return new FlightLogsUploadService_Factory(flightLogsApiProvider, flightLogSyncUrlProvider);
  }

  public static FlightLogsUploadService newInstance(FlightLogsApi flightLogsApi,
      String flightLogSyncUrl) {
    return new FlightLogsUploadService(flightLogsApi, flightLogSyncUrl);
  }
}
