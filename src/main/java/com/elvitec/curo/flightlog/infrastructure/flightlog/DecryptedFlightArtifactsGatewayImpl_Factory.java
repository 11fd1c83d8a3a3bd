/*
 * Builds DecryptedFlightArtifactsGatewayImpl objects from two providers: an S3 decrypted-log
 * uploader and a store of uploaded decrypted logs. The create method keeps both providers without
 * calling them. Each get resolves both in constructor order and passes them to newInstance.
 */
package com.elvitec.curo.flightlog.infrastructure.flightlog;

import com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader;
import com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DecryptedFlightArtifactsGatewayImpl_Factory implements Factory<DecryptedFlightArtifactsGatewayImpl> {
  /**
   * This field holds the uploader provider, and its value becomes the gateway's first constructor
   * argument.
   */
  private final Provider<S3DecryptedLogUploader> s3Provider;

  private final Provider<UploadedDecryptedLogStore> uploadedDecryptedLogStoreProvider;

  private DecryptedFlightArtifactsGatewayImpl_Factory(Provider<S3DecryptedLogUploader> s3Provider,
      Provider<UploadedDecryptedLogStore> uploadedDecryptedLogStoreProvider) {
    this.s3Provider = s3Provider;
    this.uploadedDecryptedLogStoreProvider = uploadedDecryptedLogStoreProvider;
  }

  @Override
  public DecryptedFlightArtifactsGatewayImpl get() {
    // The uploader is resolved before the store. Swapping the arguments would not compile, because
    // the two parameter types differ.
    return newInstance(s3Provider.get(), uploadedDecryptedLogStoreProvider.get());
  }

  public static DecryptedFlightArtifactsGatewayImpl_Factory create(
      Provider<S3DecryptedLogUploader> s3Provider,
      Provider<UploadedDecryptedLogStore> uploadedDecryptedLogStoreProvider) {
    return new DecryptedFlightArtifactsGatewayImpl_Factory(s3Provider, uploadedDecryptedLogStoreProvider);
  }

  public static DecryptedFlightArtifactsGatewayImpl newInstance(S3DecryptedLogUploader s3,
      UploadedDecryptedLogStore uploadedDecryptedLogStore) {
    return new DecryptedFlightArtifactsGatewayImpl(s3, uploadedDecryptedLogStore);
  }
}
