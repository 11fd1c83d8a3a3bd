/*
 * Supplies AuthInterceptor instances to the Dagger graph by taking an AuthTokenProvider from the
 * injected provider and passing it to AppModule.INSTANCE.provideAuthInterceptor.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.common.AuthTokenProvider;
import com.elvitec.curo.flightlog.core.network.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAuthInterceptorFactory implements Factory<AuthInterceptor> {
  private final Provider<AuthTokenProvider> tokenProvider;

  private AppModule_ProvideAuthInterceptorFactory(Provider<AuthTokenProvider> tokenProvider) {
    this.tokenProvider = tokenProvider;
  }

  @Override
  public AuthInterceptor get() {
    // The token provider is resolved on every call, so the interceptor gets whatever instance the
    // bound provider returns at that moment; this factory caches nothing.
    return provideAuthInterceptor(tokenProvider.get());
  }

  public static AppModule_ProvideAuthInterceptorFactory create(
      Provider<AuthTokenProvider> tokenProvider) {
    return new AppModule_ProvideAuthInterceptorFactory(tokenProvider);
  }

  public static AuthInterceptor provideAuthInterceptor(AuthTokenProvider tokenProvider) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAuthInterceptor(tokenProvider));
  }
}
