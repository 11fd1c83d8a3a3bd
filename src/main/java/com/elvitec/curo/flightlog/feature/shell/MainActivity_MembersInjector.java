/*
 * Fills two fields of an existing MainActivity. injectMembers fetches a token store and a
 * notification manager from the stored providers and writes each one through a static setter.
 */
package com.elvitec.curo.flightlog.feature.shell;

import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private final Provider<InAppNotificationManager> notificationManagerProvider;

  private MainActivity_MembersInjector(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<InAppNotificationManager> notificationManagerProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  /**
   * Assigns the token store before the notification manager. Each call asks both providers again
   * and overwrites whatever the fields held.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectTokenStore(instance, tokenStoreProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<SessionTokenStore> tokenStoreProvider,
      Provider<InAppNotificationManager> notificationManagerProvider) {
    return new MainActivity_MembersInjector(tokenStoreProvider, notificationManagerProvider);
  }

  /**
   * Writes the field directly, so MainActivity must keep tokenStore non-private and visible in
   * this package. A null instance throws NullPointerException.
   */
  public static void injectTokenStore(MainActivity instance, SessionTokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }

  public static void injectNotificationManager(MainActivity instance,
      InAppNotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}
