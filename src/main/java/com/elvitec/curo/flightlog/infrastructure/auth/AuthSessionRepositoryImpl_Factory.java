/*
 * Assembles AuthSessionRepositoryImpl for Dagger from five collaborators: the session token store,
 * the OAuth token refresher, the session-expired notifier, the connectivity port and the account
 * session commands. create() captures one provider per dependency. get() resolves all five in
 * constructor order and passes them to newInstance, which invokes the constructor. No dependency
 * is resolved until get() runs, and each call yields a new repository.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands;
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthSessionRepositoryImpl_Factory implements Factory<AuthSessionRepositoryImpl> {
  private final Provider<SessionTokenStore> tokenStoreProvider;

  private final Provider<OAuthTokenRefresher> tokenRefresherProvider;

  private final Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider;

  private final Provider<InternetConnectivityPort> connectivityProvider;

  private final Provider<AccountSessionCommands> accountSessionCommandsProvider;

  /**
   * The constructor is private, so instances come only from create(); its parameter order matches
   * the repository constructor.
   */
  private AuthSessionRepositoryImpl_Factory(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<OAuthTokenRefresher> tokenRefresherProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider,
      Provider<InternetConnectivityPort> connectivityProvider,
      Provider<AccountSessionCommands> accountSessionCommandsProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.tokenRefresherProvider = tokenRefresherProvider;
    this.sessionExpiredNotifierProvider = sessionExpiredNotifierProvider;
    this.connectivityProvider = connectivityProvider;
    this.accountSessionCommandsProvider = accountSessionCommandsProvider;
  }

  @Override
  public AuthSessionRepositoryImpl get() {
    // Providers are resolved left to right on every call. Adding or removing a dependency means
    // changing the fields, the constructor, create, newInstance and this line together.
    return newInstance(tokenStoreProvider.get(), tokenRefresherProvider.get(), sessionExpiredNotifierProvider.get(), connectivityProvider.get(), accountSessionCommandsProvider.get());
  }

  public static AuthSessionRepositoryImpl_Factory create(Provider<SessionTokenStore> tokenStoreProvider,
      Provider<OAuthTokenRefresher> tokenRefresherProvider,
      Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider,
      Provider<InternetConnectivityPort> connectivityProvider,
      Provider<AccountSessionCommands> accountSessionCommandsProvider) {
    return new AuthSessionRepositoryImpl_Factory(tokenStoreProvider, tokenRefresherProvider, sessionExpiredNotifierProvider, connectivityProvider, accountSessionCommandsProvider);
  }

  /**
   * Usable without providers when all five dependencies are already resolved; arguments follow the
   * repository constructor's order.
   */
  public static AuthSessionRepositoryImpl newInstance(SessionTokenStore tokenStore,
      OAuthTokenRefresher tokenRefresher, SessionExpiredNotifier sessionExpiredNotifier,
      InternetConnectivityPort connectivity, AccountSessionCommands accountSessionCommands) {
    return new AuthSessionRepositoryImpl(tokenStore, tokenRefresher, sessionExpiredNotifier, connectivity, accountSessionCommands);
  }
}
