/*
 * Builds DjiFlightRecordPathDiagnostics objects from a Context provider and a storage-access
 * provider. The create method only stores the providers. Each get resolves both in constructor
 * order and builds a new diagnostics object through newInstance.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DjiFlightRecordPathDiagnostics_Factory implements Factory<DjiFlightRecordPathDiagnostics> {
  private final Provider<Context> contextProvider;

  /**
   * This field is typed as the concrete DjiFlightRecordStorageAccess class, not the domain port
   * that the scanner and coordinator receive, so a different port binding does not reach the
   * diagnostics.
   */
  private final Provider<DjiFlightRecordStorageAccess> storageAccessProvider;

  private DjiFlightRecordPathDiagnostics_Factory(Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccess> storageAccessProvider) {
    this.contextProvider = contextProvider;
    this.storageAccessProvider = storageAccessProvider;
  }

  @Override
  public DjiFlightRecordPathDiagnostics get() {
    return newInstance(contextProvider.get(), storageAccessProvider.get());
  }

  public static DjiFlightRecordPathDiagnostics_Factory create(Provider<Context> contextProvider,
      Provider<DjiFlightRecordStorageAccess> storageAccessProvider) {
    return new DjiFlightRecordPathDiagnostics_Factory(contextProvider, storageAccessProvider);
  }

  public static DjiFlightRecordPathDiagnostics newInstance(Context context,
      DjiFlightRecordStorageAccess storageAccess) {
    return new DjiFlightRecordPathDiagnostics(context, storageAccess);
  }
}
