/*
 * Supplies RecordSyncHistoryUseCase objects through Dagger's Factory interface. It wraps a single
 * SyncHistoryRepository provider, which get resolves on each call before handing the repository to
 * newInstance.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordSyncHistoryUseCase_Factory implements Factory<RecordSyncHistoryUseCase> {
  private final Provider<SyncHistoryRepository> repositoryProvider;

  private RecordSyncHistoryUseCase_Factory(Provider<SyncHistoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public RecordSyncHistoryUseCase get() {
    // A new use case is built on every call. Whether the repository is shared between them depends
    // on how its provider is bound.
    return newInstance(repositoryProvider.get());
  }

  public static RecordSyncHistoryUseCase_Factory create(
      Provider<SyncHistoryRepository> repositoryProvider) {
    return new RecordSyncHistoryUseCase_Factory(repositoryProvider);
  }

  public static RecordSyncHistoryUseCase newInstance(SyncHistoryRepository repository) {
    return new RecordSyncHistoryUseCase(repository);
  }
}
