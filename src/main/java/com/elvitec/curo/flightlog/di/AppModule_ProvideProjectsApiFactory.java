/*
 * Yields a ProjectsApi by passing the Retrofit instance from its provider to AppModule's
 * provideProjectsApi each time get is called.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.ProjectsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideProjectsApiFactory implements Factory<ProjectsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private AppModule_ProvideProjectsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProjectsApi get() {
    // Resolved per call; if the Retrofit binding is shared, every ProjectsApi is built from that
    // same Retrofit.
    return provideProjectsApi(retrofitProvider.get());
  }

  public static AppModule_ProvideProjectsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideProjectsApiFactory(retrofitProvider);
  }

  public static ProjectsApi provideProjectsApi(Retrofit retrofit) {
    // A module method returning null ends in a NullPointerException here, so get never returns
    // null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProjectsApi(retrofit));
  }
}
