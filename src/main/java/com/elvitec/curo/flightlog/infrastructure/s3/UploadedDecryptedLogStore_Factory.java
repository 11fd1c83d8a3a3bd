/*
 * Lets Dagger build UploadedDecryptedLogStore from a Context. create stores the Context provider,
 * and each get call resolves it and delegates to newInstance.
 */
package com.elvitec.curo.flightlog.infrastructure.s3;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UploadedDecryptedLogStore_Factory implements Factory<UploadedDecryptedLogStore> {
  private final Provider<Context> contextProvider;

  private UploadedDecryptedLogStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UploadedDecryptedLogStore get() {
    return newInstance(contextProvider.get());
  }

  public static UploadedDecryptedLogStore_Factory create(Provider<Context> contextProvider) {
    return new UploadedDecryptedLogStore_Factory(contextProvider);
  }

  /**
   * This static entry takes the Context directly, for callers that already hold one and have no
   * provider.
   */
  public static UploadedDecryptedLogStore newInstance(Context context) {
    return new UploadedDecryptedLogStore(context);
  }
}
