/*
 * Creates FlightLogsApi from a Retrofit instance resolved through the injected provider, via
 * AppModule.INSTANCE.provideFlightLogsApi.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.FlightLogsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideFlightLogsApiFactory implements Factory<FlightLogsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideFlightLogsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FlightLogsApi get() {
    // Each get() resolves Retrofit and asks the module again, so reusing one FlightLogsApi object
    // depends on code outside this factory.
    return provideFlightLogsApi(retrofitProvider.get());
  }

  public static AppModule_ProvideFlightLogsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideFlightLogsApiFactory(retrofitProvider);
  }

  public static FlightLogsApi provideFlightLogsApi(Retrofit retrofit) {
    // The null check covers direct static calls as well as get().
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFlightLogsApi(retrofit));
  }
}
