/*
 * Declares the single call that fills the injected members of a SyncAllForegroundService.
 */
package com.elvitec.curo.flightlog.feature.dashboard;

public interface SyncAllForegroundService_GeneratedInjector {
  void injectSyncAllForegroundService(SyncAllForegroundService syncAllForegroundService);
}
