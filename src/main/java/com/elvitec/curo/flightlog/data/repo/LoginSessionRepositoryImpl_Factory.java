/*
 * Supplies LoginSessionRepositoryImpl instances from a login session DAO provider; get resolves
 * the DAO each time it is called and hands it to newInstance, which calls the constructor.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginSessionRepositoryImpl_Factory implements Factory<LoginSessionRepositoryImpl> {
  private final Provider<LoginSessionDao> loginSessionDaoProvider;

  private LoginSessionRepositoryImpl_Factory(
      Provider<LoginSessionDao> loginSessionDaoProvider) {
    this.loginSessionDaoProvider = loginSessionDaoProvider;
  }

  @Override
  public LoginSessionRepositoryImpl get() {
    // This get never caches, so every call constructs a new repository.
    return newInstance(loginSessionDaoProvider.get());
  }

  public static LoginSessionRepositoryImpl_Factory create(
      Provider<LoginSessionDao> loginSessionDaoProvider) {
    return new LoginSessionRepositoryImpl_Factory(loginSessionDaoProvider);
  }

  public static LoginSessionRepositoryImpl newInstance(LoginSessionDao loginSessionDao) {
    return new LoginSessionRepositoryImpl(loginSessionDao);
  }
}
