/*
 * Builds a MainViewModel from twelve dependencies. They are repositories for pilots, identity and
 * auth sessions, the session token store, and use cases for session restore, identity refresh
 * after login, offline PIN save and reset, and auth session validation. The rest are a pilot token
 * binder, account session commands and a connectivity port. create captures one provider per
 * dependency, and get resolves all twelve and passes them to newInstance, which calls the
 * MainViewModel constructor. The provider fields, the create and constructor parameters and the
 * newInstance arguments all follow the same order.
 */
package com.elvitec.curo.flightlog.feature.shell;

import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands;
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder;
import com.elvitec.curo.flightlog.domain.repo.AuthSessionRepository;
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository;
import com.elvitec.curo.flightlog.domain.repo.PilotRepository;
import com.elvitec.curo.flightlog.domain.session.InternetConnectivityPort;
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase;
import com.elvitec.curo.flightlog.domain.usecase.PerformSessionRestoreUseCase;
import com.elvitec.curo.flightlog.domain.usecase.RefreshIdentityAfterLoginUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinUseCase;
import com.elvitec.curo.flightlog.domain.usecase.SaveOfflinePinUseCase;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * There is one provider per constructor argument. They stay unresolved until get runs, so
   * building this factory touches no dependency.
   */
  private final Provider<PilotRepository> pilotRepositoryProvider;

  private final Provider<IdentityRepository> identityRepositoryProvider;

  /**
   * SessionTokenStore is also injected into MainActivity through its members injector, so the
   * activity and this view model both depend on that type.
   */
  private final Provider<SessionTokenStore> sessionTokenStoreProvider;

  private final Provider<AuthSessionRepository> authSessionRepositoryProvider;

  private final Provider<PerformSessionRestoreUseCase> performSessionRestoreUseCaseProvider;

  private final Provider<RefreshIdentityAfterLoginUseCase> refreshIdentityAfterLoginUseCaseProvider;

  private final Provider<SaveOfflinePinUseCase> saveOfflinePinUseCaseProvider;

  private final Provider<ResetOfflinePinUseCase> resetOfflinePinUseCaseProvider;

  private final Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider;

  private final Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider;

  private final Provider<AccountSessionCommands> accountSessionCommandsProvider;

  /**
   * This field is named connectivityProvider, unlike its siblings, but it holds the
   * InternetConnectivityPort that becomes the last constructor argument.
   */
  private final Provider<InternetConnectivityPort> connectivityProvider;

  /**
   * The constructor is private, so create is the way in. It only copies the twelve references and
   * checks none of them for null.
   */
  private MainViewModel_Factory(Provider<PilotRepository> pilotRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<SessionTokenStore> sessionTokenStoreProvider,
      Provider<AuthSessionRepository> authSessionRepositoryProvider,
      Provider<PerformSessionRestoreUseCase> performSessionRestoreUseCaseProvider,
      Provider<RefreshIdentityAfterLoginUseCase> refreshIdentityAfterLoginUseCaseProvider,
      Provider<SaveOfflinePinUseCase> saveOfflinePinUseCaseProvider,
      Provider<ResetOfflinePinUseCase> resetOfflinePinUseCaseProvider,
      Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider,
      Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider,
      Provider<AccountSessionCommands> accountSessionCommandsProvider,
      Provider<InternetConnectivityPort> connectivityProvider) {
    this.pilotRepositoryProvider = pilotRepositoryProvider;
    this.identityRepositoryProvider = identityRepositoryProvider;
    this.sessionTokenStoreProvider = sessionTokenStoreProvider;
    this.authSessionRepositoryProvider = authSessionRepositoryProvider;
    this.performSessionRestoreUseCaseProvider = performSessionRestoreUseCaseProvider;
    this.refreshIdentityAfterLoginUseCaseProvider = refreshIdentityAfterLoginUseCaseProvider;
    this.saveOfflinePinUseCaseProvider = saveOfflinePinUseCaseProvider;
    this.resetOfflinePinUseCaseProvider = resetOfflinePinUseCaseProvider;
    this.ensureValidAuthSessionUseCaseProvider = ensureValidAuthSessionUseCaseProvider;
    this.pilotOAuthTokenBinderProvider = pilotOAuthTokenBinderProvider;
    this.accountSessionCommandsProvider = accountSessionCommandsProvider;
    this.connectivityProvider = connectivityProvider;
  }

  @Override
  public MainViewModel get() {
    // Every call resolves all twelve providers again, left to right in constructor order, before
    // any MainViewModel exists. If one provider throws, the later ones are not asked and no view
    // model is built.
    return newInstance(pilotRepositoryProvider.get(), identityRepositoryProvider.get(), sessionTokenStoreProvider.get(), authSessionRepositoryProvider.get(), performSessionRestoreUseCaseProvider.get(), refreshIdentityAfterLoginUseCaseProvider.get(), saveOfflinePinUseCaseProvider.get(), resetOfflinePinUseCaseProvider.get(), ensureValidAuthSessionUseCaseProvider.get(), pilotOAuthTokenBinderProvider.get(), accountSessionCommandsProvider.get(), connectivityProvider.get());
  }

  /**
   * Static entry point taking the providers in the same order as the private constructor. It wraps
   * them without reading any.
   */
  public static MainViewModel_Factory create(
      Provider<PilotRepository> pilotRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<SessionTokenStore> sessionTokenStoreProvider,
      Provider<AuthSessionRepository> authSessionRepositoryProvider,
      Provider<PerformSessionRestoreUseCase> performSessionRestoreUseCaseProvider,
      Provider<RefreshIdentityAfterLoginUseCase> refreshIdentityAfterLoginUseCaseProvider,
      Provider<SaveOfflinePinUseCase> saveOfflinePinUseCaseProvider,
      Provider<ResetOfflinePinUseCase> resetOfflinePinUseCaseProvider,
      Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider,
      Provider<PilotOAuthTokenBinder> pilotOAuthTokenBinderProvider,
      Provider<AccountSessionCommands> accountSessionCommandsProvider,
      Provider<InternetConnectivityPort> connectivityProvider) {
    return new MainViewModel_Factory(pilotRepositoryProvider, identityRepositoryProvider, sessionTokenStoreProvider, authSessionRepositoryProvider, performSessionRestoreUseCaseProvider, refreshIdentityAfterLoginUseCaseProvider, saveOfflinePinUseCaseProvider, resetOfflinePinUseCaseProvider, ensureValidAuthSessionUseCaseProvider, pilotOAuthTokenBinderProvider, accountSessionCommandsProvider, connectivityProvider);
  }

  /**
   * Bypasses the providers: callers pass ready instances, which are mapped by position onto the
   * MainViewModel constructor. All twelve parameter types differ, so a swapped argument fails to
   * compile rather than binding the wrong object.
   */
  public static MainViewModel newInstance(PilotRepository repo,
      IdentityRepository identityRepo, SessionTokenStore tokenStore,
      AuthSessionRepository authSessionRepository,
      PerformSessionRestoreUseCase performSessionRestoreUseCase,
      RefreshIdentityAfterLoginUseCase refreshIdentityAfterLoginUseCase,
      SaveOfflinePinUseCase saveOfflinePinUseCase,
      ResetOfflinePinUseCase resetOfflinePinUseCase,
      EnsureValidAuthSessionUseCase ensureValidAuthSessionUseCase,
      PilotOAuthTokenBinder pilotOAuthTokenBinder, AccountSessionCommands accountSessionCommands,
      InternetConnectivityPort connectivity) {
    // Short names such as repo and connectivity here correspond to pilotRepositoryProvider and
    // connectivityProvider in get.
    return new MainViewModel(repo, identityRepo, tokenStore, authSessionRepository, performSessionRestoreUseCase, refreshIdentityAfterLoginUseCase, saveOfflinePinUseCase, resetOfflinePinUseCase, ensureValidAuthSessionUseCase, pilotOAuthTokenBinder, accountSessionCommands, connectivity);
  }
}
