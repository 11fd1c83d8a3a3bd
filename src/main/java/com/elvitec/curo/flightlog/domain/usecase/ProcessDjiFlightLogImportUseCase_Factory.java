/*
 * Supplies ProcessDjiFlightLogImportUseCase objects through Dagger's Factory interface by holding
 * one provider per constructor dependency. create wraps the three providers in a factory, get
 * resolves them and hands the results to newInstance, and newInstance calls the use case
 * constructor directly. Between calls, the only state kept is the stored providers.
 */
package com.elvitec.curo.flightlog.domain.usecase;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProcessDjiFlightLogImportUseCase_Factory implements Factory<ProcessDjiFlightLogImportUseCase> {
  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private final Provider<ScanDjiFlightRecordsUseCase> scanDjiFlightRecordsProvider;

  private final Provider<ImportDetectedFlightLogUseCase> importDetectedFlightLogProvider;

  /**
   * Private, so create is the only way to obtain a factory. The providers are stored as given,
   * with no null check here.
   */
  private ProcessDjiFlightLogImportUseCase_Factory(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<ScanDjiFlightRecordsUseCase> scanDjiFlightRecordsProvider,
      Provider<ImportDetectedFlightLogUseCase> importDetectedFlightLogProvider) {
    this.storageAccessProvider = storageAccessProvider;
    this.scanDjiFlightRecordsProvider = scanDjiFlightRecordsProvider;
    this.importDetectedFlightLogProvider = importDetectedFlightLogProvider;
  }

  @Override
  public ProcessDjiFlightLogImportUseCase get() {
    // Each call resolves all three providers, left to right in argument order, and builds a fresh
    // use case, so this factory caches nothing.
    return newInstance(storageAccessProvider.get(), scanDjiFlightRecordsProvider.get(), importDetectedFlightLogProvider.get());
  }

  public static ProcessDjiFlightLogImportUseCase_Factory create(
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<ScanDjiFlightRecordsUseCase> scanDjiFlightRecordsProvider,
      Provider<ImportDetectedFlightLogUseCase> importDetectedFlightLogProvider) {
    return new ProcessDjiFlightLogImportUseCase_Factory(storageAccessProvider, scanDjiFlightRecordsProvider, importDetectedFlightLogProvider);
  }

  public static ProcessDjiFlightLogImportUseCase newInstance(
      DjiFlightRecordStorageAccessPort storageAccess, ScanDjiFlightRecordsUseCase scanDjiFlightRecordsUseCase,
      ImportDetectedFlightLogUseCase importDetectedFlightLogUseCase) {
    return new ProcessDjiFlightLogImportUseCase(storageAccess, scanDjiFlightRecordsUseCase, importDetectedFlightLogUseCase);
  }
}
