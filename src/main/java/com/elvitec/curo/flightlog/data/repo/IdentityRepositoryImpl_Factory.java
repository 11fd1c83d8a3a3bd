/*
 * Supplies IdentityRepositoryImpl instances, which depend on six collaborators: the identity API,
 * the user identity DAO, an OIDC session email hint, the login session repository, a pilot token
 * binder and a pilot token directory. create stores one provider for each, get resolves all six on
 * every call, and newInstance passes them to the constructor. The three methods list the
 * dependencies in the same order, and that order must match the constructor's parameters.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao;
import com.elvitec.curo.flightlog.core.network.IdentityApi;
import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint;
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder;
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory;
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class IdentityRepositoryImpl_Factory implements Factory<IdentityRepositoryImpl> {
  private final Provider<IdentityApi> apiProvider;

  private final Provider<UserIdentityDao> daoProvider;

  private final Provider<OidcSessionEmailHint> oidcSessionEmailHintProvider;

  private final Provider<LoginSessionRepository> loginSessionRepositoryProvider;

  private final Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider;

  private final Provider<PilotTokenDirectory> pilotTokenDirectoryProvider;

  /**
   * Private so the six providers can only be supplied through create.
   */
  private IdentityRepositoryImpl_Factory(Provider<IdentityApi> apiProvider,
      Provider<UserIdentityDao> daoProvider,
      Provider<OidcSessionEmailHint> oidcSessionEmailHintProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider,
      Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider,
      Provider<PilotTokenDirectory> pilotTokenDirectoryProvider) {
    this.apiProvider = apiProvider;
    this.daoProvider = daoProvider;
    this.oidcSessionEmailHintProvider = oidcSessionEmailHintProvider;
    this.loginSessionRepositoryProvider = loginSessionRepositoryProvider;
    this.pilotOAuthTokenBinderProvider = pilotOAuthTokenBinderProvider;
    this.pilotTokenDirectoryProvider = pilotTokenDirectoryProvider;
  }

  @Override
  public IdentityRepositoryImpl get() {
    // Java evaluates arguments left to right, so the providers are called in argument order; if
    // one throws, the later ones are not resolved and no repository is built.
    return newInstance(apiProvider.get(), daoProvider.get(), oidcSessionEmailHintProvider.get(), loginSessionRepositoryProvider.get(), pilotOAuthTokenBinderProvider.get(), pilotTokenDirectoryProvider.get());
  }

  public static IdentityRepositoryImpl_Factory create(Provider<IdentityApi> apiProvider,
      Provider<UserIdentityDao> daoProvider,
      Provider<OidcSessionEmailHint> oidcSessionEmailHintProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider,
      Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider,
      Provider<PilotTokenDirectory> pilotTokenDirectoryProvider) {
    return new IdentityRepositoryImpl_Factory(apiProvider, daoProvider, oidcSessionEmailHintProvider, loginSessionRepositoryProvider, pilotOAuthTokenBinderProvider, pilotTokenDirectoryProvider);
  }

  /**
   * Takes the six dependencies in the order the constructor declares them, so callers with ready
   * instances can skip the providers.
   */
  public static IdentityRepositoryImpl newInstance(IdentityApi api, UserIdentityDao dao,
      OidcSessionEmailHint oidcSessionEmailHint, LoginSessionRepository loginSessionRepository,
      PilotOAuthTokenBinder pilotOAuthTokenBinder, PilotTokenDirectory pilotTokenDirectory) {
    return new IdentityRepositoryImpl(api, dao, oidcSessionEmailHint, loginSessionRepository, pilotOAuthTokenBinder, pilotTokenDirectory);
  }
}
