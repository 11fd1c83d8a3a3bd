/*
 * Supplies ScanDjiFlightRecordsUseCase objects through Dagger's Factory interface from three
 * providers: storage access port, scanner port and flight log repository. create stores them, get
 * resolves them and delegates to newInstance, and newInstance calls the constructor. This use case
 * type is also a dependency of ProcessDjiFlightLogImportUseCase_Factory, whose get pulls one from
 * its own provider.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort;
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScanDjiFlightRecordsUseCase_Factory implements Factory<ScanDjiFlightRecordsUseCase> {
  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private final Provider<DjiFlightRecordScannerPort> scannerProvider;

  private final Provider<FlightLogRepository> flightLogRepositoryProvider;

  /**
   * Private, leaving create as the only way to build the factory. The providers are kept exactly
   * as passed.
   */
  private ScanDjiFlightRecordsUseCase_Factory(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider) {
    this.storageAccessProvider = storageAccessProvider;
    this.scannerProvider = scannerProvider;
    this.flightLogRepositoryProvider = flightLogRepositoryProvider;
  }

  @Override
  public ScanDjiFlightRecordsUseCase get() {
    // Resolves the three providers in constructor order and returns a new use case on each call.
    return newInstance(storageAccessProvider.get(), scannerProvider.get(), flightLogRepositoryProvider.get());
  }

  public static ScanDjiFlightRecordsUseCase_Factory create(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider) {
    return new ScanDjiFlightRecordsUseCase_Factory(storageAccessProvider, scannerProvider, flightLogRepositoryProvider);
  }

  public static ScanDjiFlightRecordsUseCase newInstance(
      DjiFlightRecordStorageAccessPort storageAccess, DjiFlightRecordScannerPort scanner,
      FlightLogRepository flightLogRepository) {
    return new ScanDjiFlightRecordsUseCase(storageAccess, scanner, flightLogRepository);
  }
}
