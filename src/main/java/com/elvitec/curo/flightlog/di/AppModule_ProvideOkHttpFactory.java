/*
 * Produces the OkHttpClient that AppModule assembles from three interceptors, the session token
 * store, the OAuth token refresher and the auth session repository. create stores six providers
 * without resolving them. get resolves all six in constructor order and passes them to
 * provideOkHttp, which also accepts ready instances directly. No client is retained, so any
 * sharing of one client among callers comes from how this factory is used, not from the factory
 * itself.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.network.AuthInterceptor;
import com.elvitec.curo.flightlog.core.network.BackendApiKeyInterceptor;
import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor;
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository;
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  /**
   * Each of the six provider fields is read only inside get, so the dependencies behind them are
   * not built until a client is requested.
   */
  private final Provider<BackendApiKeyInterceptor> backendApiKeyInterceptorProvider;

  private final Provider<DjiHmacInterceptor> djiHmacInterceptorProvider;

  private final Provider<AuthInterceptor> authInterceptorProvider;

  private final Provider<SessionTokenStore> tokenStoreProvider;

  private final Provider<OAuthTokenRefresher> tokenRefresherProvider;

  private final Provider<AuthSessionRepository> authSessionRepositoryProvider;

  /**
   * Private, so create is the only way to build one. Nothing here checks the providers for null,
   * so a null provider fails only when get dereferences it.
   */
  private AppModule_ProvideOkHttpFactory(
      Provider<BackendApiKeyInterceptor> backendApiKeyInterceptorProvider,
      Provider<DjiHmacInterceptor> djiHmacInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<SessionTokenStore> tokenStoreProvider,
      Provider<OAuthTokenRefresher> tokenRefresherProvider,
      Provider<AuthSessionRepository> authSessionRepositoryProvider) {
    this.backendApiKeyInterceptorProvider = backendApiKeyInterceptorProvider;
    this.djiHmacInterceptorProvider = djiHmacInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.tokenRefresherProvider = tokenRefresherProvider;
    this.authSessionRepositoryProvider = authSessionRepositoryProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments are evaluated left to right, so the backend key interceptor is resolved first and
    // the auth session repository last. An exception from any provider stops the remaining ones
    // from being resolved, and no client is built.
    return provideOkHttp(backendApiKeyInterceptorProvider.get(), djiHmacInterceptorProvider.get(), authInterceptorProvider.get(), tokenStoreProvider.get(), tokenRefresherProvider.get(), authSessionRepositoryProvider.get());
  }

  public static AppModule_ProvideOkHttpFactory create(
      Provider<BackendApiKeyInterceptor> backendApiKeyInterceptorProvider,
      Provider<DjiHmacInterceptor> djiHmacInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider,
      Provider<SessionTokenStore> tokenStoreProvider,
      Provider<OAuthTokenRefresher> tokenRefresherProvider,
      Provider<AuthSessionRepository> authSessionRepositoryProvider) {
    return new AppModule_ProvideOkHttpFactory(backendApiKeyInterceptorProvider, djiHmacInterceptorProvider, authInterceptorProvider, tokenStoreProvider, tokenRefresherProvider, authSessionRepositoryProvider);
  }

  public static OkHttpClient provideOkHttp(BackendApiKeyInterceptor backendApiKeyInterceptor,
      DjiHmacInterceptor djiHmacInterceptor, AuthInterceptor authInterceptor,
      SessionTokenStore tokenStore, OAuthTokenRefresher oAuthTokenRefresher,
      AuthSessionRepository authSessionRepository) {
    // Wraps the module call so that a null client surfaces as a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttp(backendApiKeyInterceptor, djiHmacInterceptor, authInterceptor, tokenStore, oAuthTokenRefresher, authSessionRepository));
  }
}
