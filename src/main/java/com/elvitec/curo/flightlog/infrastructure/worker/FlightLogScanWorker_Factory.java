/*
 * Builds FlightLogScanWorker objects by combining two per-call values, the Context and
 * WorkerParameters, with four dependencies taken from Dagger providers. This class does not
 * implement Dagger's Factory interface, because its get method needs those per-call arguments. The
 * assisted factory implementation holds one instance of it and calls get for each worker. create
 * is the only way to build this factory, and newInstance is the one place the worker constructor
 * is invoked.
 */
package com.elvitec.curo.flightlog.infrastructure.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordScannerPort;
import com.elvitec.curo.flightlog.domain.repo.DjiFlightRecordStorageAccessPort;
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter;

import dagger.internal.Provider;

public final class FlightLogScanWorker_Factory {
  /**
   * The four providers are held rather than resolved at construction, so the dependencies are
   * fetched only when a worker is built.
   */
  private final Provider<ProcessDjiFlightLogImportUseCase> processImportProvider;

  private final Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider;

  private final Provider<DjiFlightRecordScannerPort> scannerProvider;

  private final Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider;

  private FlightLogScanWorker_Factory(
      Provider<ProcessDjiFlightLogImportUseCase> processImportProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider) {
    this.processImportProvider = processImportProvider;
    this.storageAccessProvider = storageAccessProvider;
    this.scannerProvider = scannerProvider;
    this.pathDiagnosticsReporterProvider = pathDiagnosticsReporterProvider;
  }

  public FlightLogScanWorker get(Context context, WorkerParameters parameters) {
    // The providers are resolved in constructor argument order on each call, and the Context and
    // parameters are passed through unchanged ahead of them.
    return newInstance(context, parameters, processImportProvider.get(), storageAccessProvider.get(), scannerProvider.get(), pathDiagnosticsReporterProvider.get());
  }

  public static FlightLogScanWorker_Factory create(
      Provider<ProcessDjiFlightLogImportUseCase> processImportProvider,
      Provider<DjiFlightRecordStorageAccessPort> storageAccessProvider,
      Provider<DjiFlightRecordScannerPort> scannerProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> pathDiagnosticsReporterProvider) {
    return new FlightLogScanWorker_Factory(processImportProvider, storageAccessProvider, scannerProvider, pathDiagnosticsReporterProvider);
  }

  /**
   * The argument order must match the FlightLogScanWorker constructor exactly, since every value
   * is passed straight through.
   */
  public static FlightLogScanWorker newInstance(Context context, WorkerParameters parameters,
      ProcessDjiFlightLogImportUseCase processImport,
      DjiFlightRecordStorageAccessPort storageAccess, DjiFlightRecordScannerPort scanner,
      DjiFlightRecordPathDiagnosticsReporter pathDiagnosticsReporter) {
    return new FlightLogScanWorker(context, parameters, processImport, storageAccess, scanner, pathDiagnosticsReporter);
  }
}
