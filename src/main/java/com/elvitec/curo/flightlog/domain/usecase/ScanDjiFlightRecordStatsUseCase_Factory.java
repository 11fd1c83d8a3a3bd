/*
 * Supplies ScanDjiFlightRecordStatsUseCase objects through Dagger's Factory interface from a
 * storage access port provider and a scanner port provider. create wraps the two providers, and
 * get resolves both and forwards them to newInstance, which passes them to the constructor with
 * storage access first.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort;
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScanDjiFlightRecordStatsUseCase_Factory implements Factory<ScanDjiFlightRecordStatsUseCase> {
  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private final Provider<DjiFlightRecordScannerPort> scannerProvider;

  private ScanDjiFlightRecordStatsUseCase_Factory(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider) {
    this.storageAccessProvider = storageAccessProvider;
    this.scannerProvider = scannerProvider;
  }

  @Override
  public ScanDjiFlightRecordStatsUseCase get() {
    // Both providers are resolved anew on each call, and the use case is not cached here.
    return newInstance(storageAccessProvider.get(), scannerProvider.get());
  }

  public static ScanDjiFlightRecordStatsUseCase_Factory create(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider) {
    return new ScanDjiFlightRecordStatsUseCase_Factory(storageAccessProvider, scannerProvider);
  }

  /**
   * Lets callers that already hold both ports build the use case without going through providers.
   */
  public static ScanDjiFlightRecordStatsUseCase newInstance(
      DjiFlightRecordStorageAccessPort storageAccess, DjiFlightRecordScannerPort scanner) {
    return new ScanDjiFlightRecordStatsUseCase(storageAccess, scanner);
  }
}
