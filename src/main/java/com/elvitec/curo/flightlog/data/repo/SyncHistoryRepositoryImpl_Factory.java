/*
 * Supplies SyncHistoryRepositoryImpl instances from a sync run DAO provider; each get resolves the
 * DAO, and newInstance passes it to the constructor, so every call returns a new repository.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SyncHistoryRepositoryImpl_Factory implements Factory<SyncHistoryRepositoryImpl> {
  private final Provider<SyncRunDao> syncRunDaoProvider;

  private SyncHistoryRepositoryImpl_Factory(Provider<SyncRunDao> syncRunDaoProvider) {
    this.syncRunDaoProvider = syncRunDaoProvider;
  }

  @Override
  public SyncHistoryRepositoryImpl get() {
    return newInstance(syncRunDaoProvider.get());
  }

  public static SyncHistoryRepositoryImpl_Factory create(Provider<SyncRunDao> syncRunDaoProvider) {
    return new SyncHistoryRepositoryImpl_Factory(syncRunDaoProvider);
  }

  /**
   * Lets callers that already hold a DAO build a repository without a provider.
   */
  public static SyncHistoryRepositoryImpl newInstance(SyncRunDao syncRunDao) {
    return new SyncHistoryRepositoryImpl(syncRunDao);
  }
}
