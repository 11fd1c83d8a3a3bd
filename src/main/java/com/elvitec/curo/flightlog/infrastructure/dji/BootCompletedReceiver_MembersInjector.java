/*
 * Fills the sessionTokenStore field of a BootCompletedReceiver that already exists, instead of
 * building the receiver. The create method wraps a SessionTokenStore provider. Each injectMembers
 * call pulls one store from that provider and assigns it through injectSessionTokenStore.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BootCompletedReceiver_MembersInjector implements MembersInjector<BootCompletedReceiver> {
  private final Provider<SessionTokenStore> sessionTokenStoreProvider;

  private BootCompletedReceiver_MembersInjector(Provider<SessionTokenStore> sessionTokenStoreProvider
      ) {
    this.sessionTokenStoreProvider = sessionTokenStoreProvider;
  }

  public static MembersInjector<BootCompletedReceiver> create(
      Provider<SessionTokenStore> sessionTokenStoreProvider) {
    return new BootCompletedReceiver_MembersInjector(sessionTokenStoreProvider);
  }

  @Override
  public void injectMembers(BootCompletedReceiver instance) {
    injectSessionTokenStore(instance, sessionTokenStoreProvider.get());
  }

  /**
   * This static method writes the field directly, so sessionTokenStore must not be private, and
   * any value already in the field is replaced.
   */
  public static void injectSessionTokenStore(BootCompletedReceiver instance,
      SessionTokenStore sessionTokenStore) {
    instance.sessionTokenStore = sessionTokenStore;
  }
}
