/*
 * Yields an IdentityApi by taking a Retrofit instance from its provider and handing it to
 * AppModule's provideIdentityApi on every get call.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.IdentityApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideIdentityApiFactory implements Factory<IdentityApi> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideIdentityApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IdentityApi get() {
    // The Retrofit provider is asked anew on each call; whether the same Retrofit comes back
    // depends on how that provider is bound.
    return provideIdentityApi(retrofitProvider.get());
  }

  public static AppModule_ProvideIdentityApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideIdentityApiFactory(retrofitProvider);
  }

  public static IdentityApi provideIdentityApi(Retrofit retrofit) {
    // A null from the module method raises a NullPointerException here rather than reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideIdentityApi(retrofit));
  }
}
