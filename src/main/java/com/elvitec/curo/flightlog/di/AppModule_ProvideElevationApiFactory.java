/*
 * Creates the ElevationApi binding by passing the Retrofit instance supplied by the injected
 * provider to AppModule.INSTANCE.provideElevationApi.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.ElevationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideElevationApiFactory implements Factory<ElevationApi> {
  private final Provider<Retrofit> flightLogRetrofitProvider;

  private AppModule_ProvideElevationApiFactory(Provider<Retrofit> flightLogRetrofitProvider) {
    this.flightLogRetrofitProvider = flightLogRetrofitProvider;
  }

  @Override
  public ElevationApi get() {
    // The Retrofit object is resolved on each get() and passed straight through; the factory
    // caches neither it nor the ElevationApi built from it.
    return provideElevationApi(flightLogRetrofitProvider.get());
  }

  public static AppModule_ProvideElevationApiFactory create(
      Provider<Retrofit> flightLogRetrofitProvider) {
    return new AppModule_ProvideElevationApiFactory(flightLogRetrofitProvider);
  }

  public static ElevationApi provideElevationApi(Retrofit flightLogRetrofit) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideElevationApi(flightLogRetrofit));
  }
}
