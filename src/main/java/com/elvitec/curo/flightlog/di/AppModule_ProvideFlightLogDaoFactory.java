/*
 * Obtains FlightLogDao from a CuroDatabase: get() resolves the database through its provider and
 * AppModule.INSTANCE.provideFlightLogDao returns the DAO for it.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFlightLogDaoFactory implements Factory<FlightLogDao> {
  private final Provider<CuroDatabase> dbProvider;

  private AppModule_ProvideFlightLogDaoFactory(Provider<CuroDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FlightLogDao get() {
    // The database is requested before the DAO, so any exception from creating the database
    // propagates out of this get().
    return provideFlightLogDao(dbProvider.get());
  }

  public static AppModule_ProvideFlightLogDaoFactory create(Provider<CuroDatabase> dbProvider) {
    return new AppModule_ProvideFlightLogDaoFactory(dbProvider);
  }

  public static FlightLogDao provideFlightLogDao(CuroDatabase db) {
    // A null DAO from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFlightLogDao(db));
  }
}
