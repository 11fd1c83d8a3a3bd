/*
 * Builds the DjiHmacInterceptor binding from a FirebaseRemoteConfigProvider: get() resolves the
 * config provider and the static method passes it to AppModule.INSTANCE, rejecting a null result.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor;
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDjiHmacInterceptorFactory implements Factory<DjiHmacInterceptor> {
  /**
   * The config provider is resolved only inside get(), so creating this factory never touches
   * remote config.
   */
  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  private AppModule_ProvideDjiHmacInterceptorFactory(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public DjiHmacInterceptor get() {
    return provideDjiHmacInterceptor(remoteConfigProvider.get());
  }

  public static AppModule_ProvideDjiHmacInterceptorFactory create(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    return new AppModule_ProvideDjiHmacInterceptorFactory(remoteConfigProvider);
  }

  public static DjiHmacInterceptor provideDjiHmacInterceptor(
      FirebaseRemoteConfigProvider remoteConfigProvider) {
    // checkNotNullFromProvides turns a null return from the module into a NullPointerException at
    // injection time instead of later, when a request runs.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDjiHmacInterceptor(remoteConfigProvider));
  }
}
