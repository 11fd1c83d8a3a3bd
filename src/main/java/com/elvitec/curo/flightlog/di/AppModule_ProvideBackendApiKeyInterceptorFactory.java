/*
 * Exposes the BackendApiKeyInterceptor binding, which needs no dependencies, through one shared
 * factory object.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.BackendApiKeyInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBackendApiKeyInterceptorFactory implements Factory<BackendApiKeyInterceptor> {
  @Override
  public BackendApiKeyInterceptor get() {
    return provideBackendApiKeyInterceptor();
  }

  public static AppModule_ProvideBackendApiKeyInterceptorFactory create() {
    // Every call returns the same holder instance, created the first time InstanceHolder is
    // touched; the JVM initializes that class only once, even under concurrent first calls.
    return InstanceHolder.INSTANCE;
  }

  public static BackendApiKeyInterceptor provideBackendApiKeyInterceptor() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBackendApiKeyInterceptor());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideBackendApiKeyInterceptorFactory INSTANCE = new AppModule_ProvideBackendApiKeyInterceptorFactory();
  }
}
