/*
 * Fills the batchSync field of a SyncAllForegroundService that is already built, using a
 * coordinator provider. create wraps the provider, and injectMembers reads it once for each
 * service instance passed in.
 */
package com.elvitec.curo.flightlog.feature.dashboard;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SyncAllForegroundService_MembersInjector implements MembersInjector<SyncAllForegroundService> {
  private final Provider<FlightLogBatchSyncCoordinator> batchSyncProvider;

  private SyncAllForegroundService_MembersInjector(
      Provider<FlightLogBatchSyncCoordinator> batchSyncProvider) {
    this.batchSyncProvider = batchSyncProvider;
  }

  @Override
  public void injectMembers(SyncAllForegroundService instance) {
    injectBatchSync(instance, batchSyncProvider.get());
  }

  public static MembersInjector<SyncAllForegroundService> create(
      Provider<FlightLogBatchSyncCoordinator> batchSyncProvider) {
    return new SyncAllForegroundService_MembersInjector(batchSyncProvider);
  }

  public static void injectBatchSync(SyncAllForegroundService instance,
      FlightLogBatchSyncCoordinator batchSync) {
    // This is a direct field write, so the service's batchSync field must stay non-private and in
    // this package; it overwrites any value already there.
    instance.batchSync = batchSync;
  }
}
