/*
 * Builds DjiFlightRecordPathDiagnosticsReporter objects by wrapping a provider of
 * DjiFlightRecordPathDiagnostics. Each get pulls a diagnostics object and passes it to
 * newInstance.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightRecordPathDiagnosticsReporter_Factory implements Factory<DjiFlightRecordPathDiagnosticsReporter> {
  private final Provider<DjiFlightRecordPathDiagnostics> diagnosticsProvider;

  private DjiFlightRecordPathDiagnosticsReporter_Factory(
      Provider<DjiFlightRecordPathDiagnostics> diagnosticsProvider) {
    this.diagnosticsProvider = diagnosticsProvider;
  }

  /**
   * No reporter is cached here, so each call returns a new reporter.
   */
  @Override
  public DjiFlightRecordPathDiagnosticsReporter get() {
    return newInstance(diagnosticsProvider.get());
  }

  public static DjiFlightRecordPathDiagnosticsReporter_Factory create(
      Provider<DjiFlightRecordPathDiagnostics> diagnosticsProvider) {
    return new DjiFlightRecordPathDiagnosticsReporter_Factory(diagnosticsProvider);
  }

  public static DjiFlightRecordPathDiagnosticsReporter newInstance(
      DjiFlightRecordPathDiagnostics diagnostics) {
    return new DjiFlightRecordPathDiagnosticsReporter(diagnostics);
  }
}
