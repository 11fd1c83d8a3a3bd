/*
 * Supplies an OkHttpClient built by AppModule's provideMapboxOkHttpClient. The method takes no
 * inputs, so one shared factory serves all callers.
 */
package com.elvitec.curo.flightlog.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideMapboxOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    // Each call runs the module method again and nothing here keeps the client, so any reuse of
    // one client is up to the module method.
    return provideMapboxOkHttpClient();
  }

  public static AppModule_ProvideMapboxOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideMapboxOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMapboxOkHttpClient());
  }

  private static final class InstanceHolder {
    /**
     * Created on first initialization of the holder class, which the JVM performs once.
     */
    static final AppModule_ProvideMapboxOkHttpClientFactory INSTANCE = new AppModule_ProvideMapboxOkHttpClientFactory();
  }
}
