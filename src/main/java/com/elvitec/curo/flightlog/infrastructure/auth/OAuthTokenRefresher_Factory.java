/*
 * Builds OAuthTokenRefresher for Dagger from three dependencies: the session token store, the
 * pilot token directory and the Firebase remote config provider. The providers are kept from
 * create() and resolved only in get(), in constructor order, then passed through newInstance.
 * AuthSessionRepositoryImpl_Factory and the other auth factories take the same token store
 * provider type, so whether they share one store depends on how that provider is scoped.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory;
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OAuthTokenRefresher_Factory implements Factory<OAuthTokenRefresher> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private final Provider<PilotTokenDirectory> pilotTokenDirectoryProvider;

  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  private OAuthTokenRefresher_Factory(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<PilotTokenDirectory> pilotTokenDirectoryProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.pilotTokenDirectoryProvider = pilotTokenDirectoryProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public OAuthTokenRefresher get() {
    // Each call resolves all three providers and builds a new refresher; nothing is cached in this
    // factory.
    return newInstance(tokenStoreProvider.get(), pilotTokenDirectoryProvider.get(), remoteConfigProvider.get());
  }

  public static OAuthTokenRefresher_Factory create(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<PilotTokenDirectory> pilotTokenDirectoryProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    return new OAuthTokenRefresher_Factory(tokenStoreProvider, pilotTokenDirectoryProvider, remoteConfigProvider);
  }

  public static OAuthTokenRefresher newInstance(SessionTokenStore tokenStore,
      PilotTokenDirectory pilotTokenDirectory, FirebaseRemoteConfigProvider remoteConfig) {
    return new OAuthTokenRefresher(tokenStore, pilotTokenDirectory, remoteConfig);
  }
}
