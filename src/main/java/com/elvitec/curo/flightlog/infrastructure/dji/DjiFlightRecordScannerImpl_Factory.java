/*
 * Builds DjiFlightRecordScannerImpl objects from a Context provider and a storage-access port
 * provider. The create method stores both providers. Each get resolves them in constructor order
 * and passes them to newInstance, which returns a new scanner.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import android.content.Context;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightRecordScannerImpl_Factory implements Factory<DjiFlightRecordScannerImpl> {
  private final Provider<Context> contextProvider;

  /**
   * The scanner depends on the DjiFlightRecordStorageAccessPort interface, so it receives
   * whichever implementation the container binds to that port.
   */
  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private DjiFlightRecordScannerImpl_Factory(Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider) {
    this.contextProvider = contextProvider;
    this.storageAccessProvider = storageAccessProvider;
  }

  @Override
  public DjiFlightRecordScannerImpl get() {
    return newInstance(contextProvider.get(), storageAccessProvider.get());
  }

  public static DjiFlightRecordScannerImpl_Factory create(Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider) {
    return new DjiFlightRecordScannerImpl_Factory(contextProvider, storageAccessProvider);
  }

  public static DjiFlightRecordScannerImpl newInstance(Context context,
      DjiFlightRecordStorageAccessPort storageAccess) {
    return new DjiFlightRecordScannerImpl(context, storageAccess);
  }
}
