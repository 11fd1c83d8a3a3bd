/*
 * Returns the UserIdentityDao that AppModule derives from a CuroDatabase. create wraps the
 * database provider, and get resolves it and calls the module each time.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideUserIdentityDaoFactory implements Factory<UserIdentityDao> {
  private final Provider<CuroDatabase> dbProvider;

  private AppModule_ProvideUserIdentityDaoFactory(Provider<CuroDatabase> dbProvider) {
    // Stores the provider without calling it, so constructing the factory does not touch the
    // database.
    this.dbProvider = dbProvider;
  }

  @Override
  public UserIdentityDao get() {
    return provideUserIdentityDao(dbProvider.get());
  }

  public static AppModule_ProvideUserIdentityDaoFactory create(Provider<CuroDatabase> dbProvider) {
    return new AppModule_ProvideUserIdentityDaoFactory(dbProvider);
  }

  public static UserIdentityDao provideUserIdentityDao(CuroDatabase db) {
    // checkNotNullFromProvides turns a null DAO into a NullPointerException instead of returning
    // it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserIdentityDao(db));
  }
}
