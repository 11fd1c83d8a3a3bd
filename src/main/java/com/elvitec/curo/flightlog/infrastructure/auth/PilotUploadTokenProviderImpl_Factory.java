/*
 * Builds PilotUploadTokenProviderImpl for Dagger from the pilot token directory, the pilot token
 * grant source and the session token store. The three providers are held from create() and
 * resolved only in get(). They are resolved in the constructor's parameter order: directory, then
 * grants, then token store. newInstance performs the constructor call itself. Unlike the other
 * auth factories here, this one takes the token store last rather than first.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory;
import com.elvitec.curo.flightlog.domain.auth.PilotTokenGrantSource;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PilotUploadTokenProviderImpl_Factory implements Factory<PilotUploadTokenProviderImpl> {
  private final Provider<PilotTokenDirectory> directoryProvider;

  private final Provider<PilotTokenGrantSource> grantsProvider;

  private final Provider<SessionTokenStore> tokenStoreProvider;

  private PilotUploadTokenProviderImpl_Factory(Provider<PilotTokenDirectory> directoryProvider,
      Provider<PilotTokenGrantSource> grantsProvider,
      Provider<SessionTokenStore> tokenStoreProvider) {
    this.directoryProvider = directoryProvider;
    this.grantsProvider = grantsProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public PilotUploadTokenProviderImpl get() {
    // Each request builds a new upload token provider; any sharing of the directory, grant source
    // or token store comes from how those providers are scoped.
    return newInstance(directoryProvider.get(), grantsProvider.get(), tokenStoreProvider.get());
  }

  public static PilotUploadTokenProviderImpl_Factory create(
      Provider<PilotTokenDirectory> directoryProvider,
      Provider<PilotTokenGrantSource> grantsProvider,
      Provider<SessionTokenStore> tokenStoreProvider) {
    return new PilotUploadTokenProviderImpl_Factory(directoryProvider, grantsProvider, tokenStoreProvider);
  }

  public static PilotUploadTokenProviderImpl newInstance(PilotTokenDirectory directory,
      PilotTokenGrantSource grants, SessionTokenStore tokenStore) {
    return new PilotUploadTokenProviderImpl(directory, grants, tokenStore);
  }
}
