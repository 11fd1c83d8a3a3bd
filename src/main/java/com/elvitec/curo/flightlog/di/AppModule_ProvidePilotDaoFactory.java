/*
 * Hands out the PilotDao that AppModule obtains from a CuroDatabase, resolving the database
 * through its provider on every get call.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.PilotDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvidePilotDaoFactory implements Factory<PilotDao> {
  private final Provider<CuroDatabase> dbProvider;

  private AppModule_ProvidePilotDaoFactory(Provider<CuroDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PilotDao get() {
    // The database provider is asked before the module method runs, so any exception from it
    // surfaces here before the module is called.
    return providePilotDao(dbProvider.get());
  }

  public static AppModule_ProvidePilotDaoFactory create(Provider<CuroDatabase> dbProvider) {
    return new AppModule_ProvidePilotDaoFactory(dbProvider);
  }

  public static PilotDao providePilotDao(CuroDatabase db) {
    // A null from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePilotDao(db));
  }
}
