/*
 * Supplies PilotRepositoryImpl instances, which need a pilot DAO and the login session repository;
 * create stores a provider for each, and get resolves both per call before newInstance passes them
 * to the constructor.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.database.dao.PilotDao;
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PilotRepositoryImpl_Factory implements Factory<PilotRepositoryImpl> {
  private final Provider<PilotDao> pilotDaoProvider;

  /**
   * Held as a provider rather than an instance, so the login session repository is requested only
   * when get runs, not when the factory is created.
   */
  private final Provider<LoginSessionRepository> loginSessionRepositoryProvider;

  private PilotRepositoryImpl_Factory(Provider<PilotDao> pilotDaoProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider) {
    this.pilotDaoProvider = pilotDaoProvider;
    this.loginSessionRepositoryProvider = loginSessionRepositoryProvider;
  }

  @Override
  public PilotRepositoryImpl get() {
    return newInstance(pilotDaoProvider.get(), loginSessionRepositoryProvider.get());
  }

  public static PilotRepositoryImpl_Factory create(Provider<PilotDao> pilotDaoProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider) {
    return new PilotRepositoryImpl_Factory(pilotDaoProvider, loginSessionRepositoryProvider);
  }

  public static PilotRepositoryImpl newInstance(PilotDao pilotDao,
      LoginSessionRepository loginSessionRepository) {
    return new PilotRepositoryImpl(pilotDao, loginSessionRepository);
  }
}
