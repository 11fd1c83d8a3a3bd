/*
 * Derives the flight log API base URL string from the flight log sync URL string: get() resolves
 * the sync URL and AppModule.INSTANCE.provideFlightLogApiBaseUrl computes the result.
 */
package com.elvitec.curo.flightlog.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFlightLogApiBaseUrlFactory implements Factory<String> {
  /**
   * Resolved on each get(); the URL is not cached, so any change in what the provider returns
   * shows up on the next call.
   */
  private final Provider<String> flightLogSyncUrlProvider;

  private AppModule_ProvideFlightLogApiBaseUrlFactory(
      Provider<String> flightLogSyncUrlProvider) {
    this.flightLogSyncUrlProvider = flightLogSyncUrlProvider;
  }

  @Override
  public String get() {
    return provideFlightLogApiBaseUrl(flightLogSyncUrlProvider.get());
  }

  public static AppModule_ProvideFlightLogApiBaseUrlFactory create(
      Provider<String> flightLogSyncUrlProvider) {
    return new AppModule_ProvideFlightLogApiBaseUrlFactory(flightLogSyncUrlProvider);
  }

  public static String provideFlightLogApiBaseUrl(String flightLogSyncUrl) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFlightLogApiBaseUrl(flightLogSyncUrl));
  }
}
