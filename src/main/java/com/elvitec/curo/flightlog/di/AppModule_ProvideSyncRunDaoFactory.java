/*
 * Provides the SyncRunDao that AppModule takes from a CuroDatabase, fetching the database only
 * when get runs.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideSyncRunDaoFactory implements Factory<SyncRunDao> {
  private final Provider<CuroDatabase> dbProvider;

  private AppModule_ProvideSyncRunDaoFactory(Provider<CuroDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SyncRunDao get() {
    // Both the database lookup and the module call repeat on each get, since this class keeps no
    // DAO.
    return provideSyncRunDao(dbProvider.get());
  }

  public static AppModule_ProvideSyncRunDaoFactory create(Provider<CuroDatabase> dbProvider) {
    return new AppModule_ProvideSyncRunDaoFactory(dbProvider);
  }

  public static SyncRunDao provideSyncRunDao(CuroDatabase db) {
    // Static variant for callers that already hold a database; null results throw a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSyncRunDao(db));
  }
}
