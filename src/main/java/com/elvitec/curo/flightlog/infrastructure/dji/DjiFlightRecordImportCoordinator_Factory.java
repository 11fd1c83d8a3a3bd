/*
 * Builds DjiFlightRecordImportCoordinator objects from four providers: Context, storage access,
 * scanner and path diagnostics reporter. The create method stores the providers and does not call
 * them. Each get resolves all four in constructor order and passes the values to newInstance. The
 * result is a new coordinator, and it sees whatever scoping the container gives each dependency.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import android.content.Context;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort;
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightRecordImportCoordinator_Factory implements Factory<DjiFlightRecordImportCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private final Provider<DjiFlightRecordScannerPort> scannerProvider;

  private final Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider;

  private DjiFlightRecordImportCoordinator_Factory(Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider) {
    this.contextProvider = contextProvider;
    this.storageAccessProvider = storageAccessProvider;
    this.scannerProvider = scannerProvider;
    this.pathDiagnosticsReporterProvider = pathDiagnosticsReporterProvider;
  }

  @Override
  public DjiFlightRecordImportCoordinator get() {
    // Every get asks all four providers in turn, so an unscoped binding gives this coordinator its
    // own new dependency, while a scoped one gives the shared instance.
    return newInstance(contextProvider.get(), storageAccessProvider.get(), scannerProvider.get(), pathDiagnosticsReporterProvider.get());
  }

  public static DjiFlightRecordImportCoordinator_Factory create(
      Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider) {
    return new DjiFlightRecordImportCoordinator_Factory(contextProvider, storageAccessProvider, scannerProvider, pathDiagnosticsReporterProvider);
  }

  /**
   * Storage access and scanner come in as domain port interfaces, so any implementation bound to
   * those ports is used, while the diagnostics reporter is the concrete infrastructure class.
   */
  public static DjiFlightRecordImportCoordinator newInstance(Context context,
      DjiFlightRecordStorageAccessPort storageAccessPort,
      DjiFlightRecordScannerPort scannerPort,
      DjiFlightRecordPathDiagnosticsReporter pathDiagnosticsReporter) {
    return new DjiFlightRecordImportCoordinator(context, storageAccessPort, scannerPort, pathDiagnosticsReporter);
  }
}
