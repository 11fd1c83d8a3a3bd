/*
 * Sets six fields of CuroFlightLogApp from six providers. create stores the providers, and
 * injectMembers calls get on each once and hands the result to the matching static inject method,
 * in declaration order. The static inject methods are public so a component can set a single field
 * without an instance of this class.
 */
package com.elvitec.curo.flightlog;

import androidx.hilt.work.HiltWorkerFactory;

import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository;
import com.elvitec.curo.flightlog.domain.repo.SyncHistoryRepository;
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Writes CuroFlightLogApp's injected fields directly, so those fields must not be private.
 */
public final class CuroFlightLogApp_MembersInjector implements MembersInjector<CuroFlightLogApp> {
  /**
   * Providers are held, not values, so nothing is built until injectMembers runs; whether each get
   * returns a shared or fresh object depends on the binding behind it.
   */
  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider;

  private final Provider<DjiFlightRecordPathDiagnosticsReporter> djiPathDiagnosticsReporterProvider;

  private final Provider<FlightLogRepository> flightLogRepositoryProvider;

  private final Provider<SyncHistoryRepository> syncHistoryRepositoryProvider;

  /**
   * Private so instances come only from create.
   */
  private CuroFlightLogApp_MembersInjector(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> djiPathDiagnosticsReporterProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<SyncHistoryRepository> syncHistoryRepositoryProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
    this.workerFactoryProvider = workerFactoryProvider;
    this.flightLogImportCoordinatorProvider = flightLogImportCoordinatorProvider;
    this.djiPathDiagnosticsReporterProvider = djiPathDiagnosticsReporterProvider;
    this.flightLogRepositoryProvider = flightLogRepositoryProvider;
    this.syncHistoryRepositoryProvider = syncHistoryRepositoryProvider;
  }

  /**
   * Fields are set in this fixed order; a provider that throws leaves the later lateinit fields
   * uninitialised.
   */
  @Override
  public void injectMembers(CuroFlightLogApp instance) {
    injectRemoteConfigProvider(instance, remoteConfigProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectFlightLogImportCoordinator(instance, flightLogImportCoordinatorProvider.get());
    injectDjiPathDiagnosticsReporter(instance, djiPathDiagnosticsReporterProvider.get());
    injectFlightLogRepository(instance, flightLogRepositoryProvider.get());
    injectSyncHistoryRepository(instance, syncHistoryRepositoryProvider.get());
  }

  /**
   * Takes the providers in the same order as the fields; nothing is resolved here.
   */
  public static MembersInjector<CuroFlightLogApp> create(
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider,
      Provider<DjiFlightRecordPathDiagnosticsReporter> djiPathDiagnosticsReporterProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<SyncHistoryRepository> syncHistoryRepositoryProvider) {
    return new CuroFlightLogApp_MembersInjector(remoteConfigProvider, workerFactoryProvider, flightLogImportCoordinatorProvider, djiPathDiagnosticsReporterProvider, flightLogRepositoryProvider, syncHistoryRepositoryProvider);
  }

  /**
   * CuroFlightLogApp's properties have no custom setters, so a value written here simply replaces
   * any earlier one.
   */
  public static void injectRemoteConfigProvider(CuroFlightLogApp instance,
      FirebaseRemoteConfigProvider remoteConfigProvider) {
    instance.remoteConfigProvider = remoteConfigProvider;
  }

  public static void injectWorkerFactory(CuroFlightLogApp instance,
      HiltWorkerFactory workerFactory) {
    // Must be set before workManagerConfiguration is read, because its getter uses this lateinit
    // field and would throw otherwise.
    instance.workerFactory = workerFactory;
  }

  public static void injectFlightLogImportCoordinator(CuroFlightLogApp instance,
      DjiFlightRecordImportCoordinator flightLogImportCoordinator) {
    instance.flightLogImportCoordinator = flightLogImportCoordinator;
  }

  public static void injectDjiPathDiagnosticsReporter(CuroFlightLogApp instance,
      DjiFlightRecordPathDiagnosticsReporter djiPathDiagnosticsReporter) {
    // CuroFlightLogApp.onCreate calls reportAsync on this reporter right after the injection step.
    instance.djiPathDiagnosticsReporter = djiPathDiagnosticsReporter;
  }

  public static void injectFlightLogRepository(CuroFlightLogApp instance,
      FlightLogRepository flightLogRepository) {
    // Used by onCreate's start-up coroutine to reset orphaned uploads.
    instance.flightLogRepository = flightLogRepository;
  }

  public static void injectSyncHistoryRepository(CuroFlightLogApp instance,
      SyncHistoryRepository syncHistoryRepository) {
    instance.syncHistoryRepository = syncHistoryRepository;
  }
}
