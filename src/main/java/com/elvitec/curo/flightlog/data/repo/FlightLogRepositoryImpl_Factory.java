/*
 * Supplies FlightLogRepositoryImpl instances backed by a flight log DAO; get asks the stored
 * provider for the DAO on each call and passes it to newInstance, which calls the constructor.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FlightLogRepositoryImpl_Factory implements Factory<FlightLogRepositoryImpl> {
  private final Provider<FlightLogDao> logDaoProvider;

  private FlightLogRepositoryImpl_Factory(Provider<FlightLogDao> logDaoProvider) {
    this.logDaoProvider = logDaoProvider;
  }

  @Override
  public FlightLogRepositoryImpl get() {
    return newInstance(logDaoProvider.get());
  }

  public static FlightLogRepositoryImpl_Factory create(Provider<FlightLogDao> logDaoProvider) {
    return new FlightLogRepositoryImpl_Factory(logDaoProvider);
  }

  /**
   * Direct construction path for callers that already hold a DAO, skipping the provider.
   */
  public static FlightLogRepositoryImpl newInstance(FlightLogDao logDao) {
    return new FlightLogRepositoryImpl(logDao);
  }
}
