/*
 * Builds SyncHistoryViewModel instances for Dagger. get() resolves a fresh
 * ObserveSyncHistoryUseCase from the stored provider on each call and hands it to newInstance,
 * which calls the view model constructor. create() only wraps the provider. newInstance can also
 * be called directly with a use case that is already resolved.
 */
package com.elvitec.curo.flightlog.feature.synchistory;

import com.elvitec.curo.flightlog.domain.usecase.ObserveSyncHistoryUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SyncHistoryViewModel_Factory implements Factory<SyncHistoryViewModel> {
  private final Provider<ObserveSyncHistoryUseCase> observeSyncHistoryProvider;

  private SyncHistoryViewModel_Factory(Provider<ObserveSyncHistoryUseCase> observeSyncHistoryProvider) {
    this.observeSyncHistoryProvider = observeSyncHistoryProvider;
  }

  @Override
  public SyncHistoryViewModel get() {
    return newInstance(observeSyncHistoryProvider.get());
  }

  public static SyncHistoryViewModel_Factory create(
      Provider<ObserveSyncHistoryUseCase> observeSyncHistoryProvider) {
    return new SyncHistoryViewModel_Factory(observeSyncHistoryProvider);
  }

  public static SyncHistoryViewModel newInstance(ObserveSyncHistoryUseCase observeSyncHistory) {
    return new SyncHistoryViewModel(observeSyncHistory);
  }
}
