/*
 * Builds the flight log Retrofit instance from two inputs, a base URL string and an OkHttpClient,
 * each taken from its own provider and passed to AppModule.INSTANCE.provideFlightLogRetrofit.
 */
package com.elvitec.curo.flightlog.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppModule_ProvideFlightLogRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private AppModule_ProvideFlightLogRetrofitFactory(Provider<String> baseUrlProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.baseUrlProvider = baseUrlProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the base URL is resolved before the OkHttpClient;
    // an exception from the first means the second is never requested.
    return provideFlightLogRetrofit(baseUrlProvider.get(), okHttpClientProvider.get());
  }

  public static AppModule_ProvideFlightLogRetrofitFactory create(Provider<String> baseUrlProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideFlightLogRetrofitFactory(baseUrlProvider, okHttpClientProvider);
  }

  public static Retrofit provideFlightLogRetrofit(String baseUrl, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFlightLogRetrofit(baseUrl, okHttpClient));
  }
}
