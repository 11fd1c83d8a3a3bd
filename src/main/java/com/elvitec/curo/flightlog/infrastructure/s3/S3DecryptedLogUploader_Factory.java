/*
 * Supplies S3DecryptedLogUploader objects to Dagger, holding one provider per constructor
 * argument. The constructor is private, so callers obtain the factory through create. get then
 * resolves both providers in argument order and hands the values to newInstance, the single place
 * that calls the uploader constructor.
 */
package com.elvitec.curo.flightlog.infrastructure.s3;

import android.content.Context;

import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class S3DecryptedLogUploader_Factory implements Factory<S3DecryptedLogUploader> {
  private final Provider<Context> appContextProvider;

  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  private S3DecryptedLogUploader_Factory(Provider<Context> appContextProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    this.appContextProvider = appContextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public S3DecryptedLogUploader get() {
    // Both dependencies are resolved on every call, so each call builds a new uploader from
    // whatever the providers return at that moment.
    return newInstance(appContextProvider.get(), remoteConfigProvider.get());
  }

  public static S3DecryptedLogUploader_Factory create(Provider<Context> appContextProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider) {
    return new S3DecryptedLogUploader_Factory(appContextProvider, remoteConfigProvider);
  }

  public static S3DecryptedLogUploader newInstance(Context appContext,
      FirebaseRemoteConfigProvider remoteConfigProvider) {
    return new S3DecryptedLogUploader(appContext, remoteConfigProvider);
  }
}
