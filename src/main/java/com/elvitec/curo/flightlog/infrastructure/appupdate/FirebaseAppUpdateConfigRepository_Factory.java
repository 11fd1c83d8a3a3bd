/*
 * Creates FirebaseAppUpdateConfigRepository for Dagger from a FirebaseRemoteConfigProvider. The
 * provider is stored at create() time but only resolved inside get(), so building this factory
 * does not force the remote config provider into existence. Each get() then constructs a new
 * repository around whatever the provider returns.
 */
package com.elvitec.curo.flightlog.infrastructure.appupdate;

import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FirebaseAppUpdateConfigRepository_Factory implements Factory<FirebaseAppUpdateConfigRepository> {
  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  private FirebaseAppUpdateConfigRepository_Factory(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public FirebaseAppUpdateConfigRepository get() {
    return newInstance(remoteConfigProvider.get());
  }

  public static FirebaseAppUpdateConfigRepository_Factory create(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    return new FirebaseAppUpdateConfigRepository_Factory(remoteConfigProvider);
  }

  /**
   * Static path that bypasses the provider, for callers that already hold a resolved remote config
   * provider.
   */
  public static FirebaseAppUpdateConfigRepository newInstance(
      FirebaseRemoteConfigProvider remoteConfig) {
    return new FirebaseAppUpdateConfigRepository(remoteConfig);
  }
}
