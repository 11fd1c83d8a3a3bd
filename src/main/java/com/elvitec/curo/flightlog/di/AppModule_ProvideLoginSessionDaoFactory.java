/*
 * Exposes the LoginSessionDao that AppModule derives from a CuroDatabase. It resolves the database
 * provider only when get is called and passes the result straight to the module method.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideLoginSessionDaoFactory implements Factory<LoginSessionDao> {
  private final Provider<CuroDatabase> dbProvider;

  private AppModule_ProvideLoginSessionDaoFactory(Provider<CuroDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LoginSessionDao get() {
    // No DAO is kept between calls, so each get repeats both the database lookup and the module
    // call.
    return provideLoginSessionDao(dbProvider.get());
  }

  public static AppModule_ProvideLoginSessionDaoFactory create(Provider<CuroDatabase> dbProvider) {
    return new AppModule_ProvideLoginSessionDaoFactory(dbProvider);
  }

  public static LoginSessionDao provideLoginSessionDao(CuroDatabase db) {
    // Usable without a provider when a CuroDatabase is already in hand; null results fail here
    // with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLoginSessionDao(db));
  }
}
