/*
 * Supplies DashboardViewModel by holding one provider for each of the view model's 21 constructor
 * arguments. create captures the providers once. Every get call then asks each provider for its
 * current value, in constructor order, and passes the results to newInstance, which runs the
 * constructor. Nothing is cached here, so each get yields a new view model; whether the
 * dependencies themselves are new or shared is decided by the providers. Manual wiring or tests
 * can call newInstance directly with concrete objects.
 */
package com.elvitec.curo.flightlog.feature.dashboard;

import android.content.Context;

import com.elvitec.curo.flightlog.domain.auth.PilotUploadTokenProvider;
import com.elvitec.curo.flightlog.domain.repo.FlightLogParseCacheRepository;
import com.elvitec.curo.flightlog.domain.repo.FlightLogRepository;
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository;
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository;
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase;
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase;
import com.elvitec.curo.flightlog.domain.usecase.LoadFlightLogDetailUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.PrefetchRecentFlightLogParsesUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase;
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordStatsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase;
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager;
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge;
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * A change to a view model constructor parameter needs matching edits here: the fields, the
 * constructor, create, and the argument lists in get and newInstance. Because all 21 parameter
 * types differ, putting them in the wrong order fails to compile instead of silently swapping
 * values.
 */
public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * Each provider field is final, set only in the constructor and read only in get, so each
   * provider's get runs exactly once per view model built.
   */
  private final Provider<ObserveFlightLogsUseCase> observeFlightLogsProvider;

  private final Provider<FlightLogRepository> flightLogRepositoryProvider;

  private final Provider<IdentityRepository> identityRepositoryProvider;

  private final Provider<LoginSessionRepository> loginSessionRepositoryProvider;

  /**
   * The parse cache repository and the flight log repository are separate fields; the factory
   * treats every dependency on its own and never derives one from another.
   */
  private final Provider<FlightLogParseCacheRepository> parseCacheRepositoryProvider;

  private final Provider<LoadFlightLogDetailUseCase> loadFlightLogDetailUseCaseProvider;

  private final Provider<EnsureFlightLogParsedUseCase> ensureFlightLogParsedUseCaseProvider;

  private final Provider<PrefetchRecentFlightLogParsesUseCase> prefetchRecentFlightLogParsesUseCaseProvider;

  private final Provider<SyncParsedFlightLogToBackendUseCase> syncParsedFlightLogToBackendUseCaseProvider;

  private final Provider<DashboardSyncBridge> dashboardSyncBridgeProvider;

  private final Provider<InAppNotificationManager> notificationManagerProvider;

  private final Provider<DjiFlightRecordStorageAccess> djiStorageAccessProvider;

  /**
   * The import coordinator and the import use case come from independent providers; nothing here
   * ties one to the other.
   */
  private final Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider;

  private final Provider<ProcessDjiFlightLogImportUseCase> processDjiFlightLogImportProvider;

  private final Provider<ScanDjiFlightRecordStatsUseCase> scanDjiFlightRecordStatsProvider;

  private final Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider;

  private final Provider<PilotUploadTokenProvider> pilotUploadTokenProvider;

  private final Provider<RecordSyncHistoryUseCase> recordSyncHistoryProvider;

  private final Provider<FirebaseRemoteConfigProvider> remoteConfigProvider;

  /**
   * This is the same type that SyncAllForegroundService_MembersInjector writes into the service.
   * Whether the two receive one shared coordinator depends on the provider supplied, since
   * FlightLogBatchSyncCoordinator_Factory on its own builds a new coordinator on each get.
   */
  private final Provider<FlightLogBatchSyncCoordinator> batchSyncProvider;

  /**
   * The factory keeps only the provider, never a Context itself, so no Context is held by the
   * factory once get returns.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Private, so create is the single entry point; the arguments are stored as given, with no null
   * checks, so a null provider only fails later inside get.
   */
  private DashboardViewModel_Factory(Provider<ObserveFlightLogsUseCase> observeFlightLogsProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider,
      Provider<FlightLogParseCacheRepository> parseCacheRepositoryProvider,
      Provider<LoadFlightLogDetailUseCase> loadFlightLogDetailUseCaseProvider,
      Provider<EnsureFlightLogParsedUseCase> ensureFlightLogParsedUseCaseProvider,
      Provider<PrefetchRecentFlightLogParsesUseCase> prefetchRecentFlightLogParsesUseCaseProvider,
      Provider<SyncParsedFlightLogToBackendUseCase> syncParsedFlightLogToBackendUseCaseProvider,
      Provider<DashboardSyncBridge> dashboardSyncBridgeProvider,
      Provider<InAppNotificationManager> notificationManagerProvider,
      Provider<DjiFlightRecordStorageAccess> djiStorageAccessProvider,
      Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider,
      Provider<ProcessDjiFlightLogImportUseCase> processDjiFlightLogImportProvider,
      Provider<ScanDjiFlightRecordStatsUseCase> scanDjiFlightRecordStatsProvider,
      Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider,
      Provider<PilotUploadTokenProvider> pilotUploadTokenProvider,
      Provider<RecordSyncHistoryUseCase> recordSyncHistoryProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider,
      Provider<FlightLogBatchSyncCoordinator> batchSyncProvider,
      Provider<Context> appContextProvider) {
    this.observeFlightLogsProvider = observeFlightLogsProvider;
    this.flightLogRepositoryProvider = flightLogRepositoryProvider;
    this.identityRepositoryProvider = identityRepositoryProvider;
    this.loginSessionRepositoryProvider = loginSessionRepositoryProvider;
    this.parseCacheRepositoryProvider = parseCacheRepositoryProvider;
    this.loadFlightLogDetailUseCaseProvider = loadFlightLogDetailUseCaseProvider;
    this.ensureFlightLogParsedUseCaseProvider = ensureFlightLogParsedUseCaseProvider;
    this.prefetchRecentFlightLogParsesUseCaseProvider = prefetchRecentFlightLogParsesUseCaseProvider;
    this.syncParsedFlightLogToBackendUseCaseProvider = syncParsedFlightLogToBackendUseCaseProvider;
    this.dashboardSyncBridgeProvider = dashboardSyncBridgeProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.djiStorageAccessProvider = djiStorageAccessProvider;
    this.flightLogImportCoordinatorProvider = flightLogImportCoordinatorProvider;
    this.processDjiFlightLogImportProvider = processDjiFlightLogImportProvider;
    this.scanDjiFlightRecordStatsProvider = scanDjiFlightRecordStatsProvider;
    this.ensureValidAuthSessionUseCaseProvider = ensureValidAuthSessionUseCaseProvider;
    this.pilotUploadTokenProvider = pilotUploadTokenProvider;
    this.recordSyncHistoryProvider = recordSyncHistoryProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.batchSyncProvider = batchSyncProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Reads the 21 providers strictly left to right, since Java evaluates arguments in order, and
    // only then builds the view model. If any provider's get throws, the providers read before it
    // have already run, no view model is built and the exception reaches the caller. Because every
    // dependency is resolved eagerly, each request for a view model pays the cost of all of them.
    return newInstance(observeFlightLogsProvider.get(), flightLogRepositoryProvider.get(), identityRepositoryProvider.get(), loginSessionRepositoryProvider.get(), parseCacheRepositoryProvider.get(), loadFlightLogDetailUseCaseProvider.get(), ensureFlightLogParsedUseCaseProvider.get(), prefetchRecentFlightLogParsesUseCaseProvider.get(), syncParsedFlightLogToBackendUseCaseProvider.get(), dashboardSyncBridgeProvider.get(), notificationManagerProvider.get(), djiStorageAccessProvider.get(), flightLogImportCoordinatorProvider.get(), processDjiFlightLogImportProvider.get(), scanDjiFlightRecordStatsProvider.get(), ensureValidAuthSessionUseCaseProvider.get(), pilotUploadTokenProvider.get(), recordSyncHistoryProvider.get(), remoteConfigProvider.get(), batchSyncProvider.get(), appContextProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the no-argument factories that reuse one instance,
   * because each factory here is tied to its own set of providers.
   */
  public static DashboardViewModel_Factory create(
      Provider<ObserveFlightLogsUseCase> observeFlightLogsProvider,
      Provider<FlightLogRepository> flightLogRepositoryProvider,
      Provider<IdentityRepository> identityRepositoryProvider,
      Provider<LoginSessionRepository> loginSessionRepositoryProvider,
      Provider<FlightLogParseCacheRepository> parseCacheRepositoryProvider,
      Provider<LoadFlightLogDetailUseCase> loadFlightLogDetailUseCaseProvider,
      Provider<EnsureFlightLogParsedUseCase> ensureFlightLogParsedUseCaseProvider,
      Provider<PrefetchRecentFlightLogParsesUseCase> prefetchRecentFlightLogParsesUseCaseProvider,
      Provider<SyncParsedFlightLogToBackendUseCase> syncParsedFlightLogToBackendUseCaseProvider,
      Provider<DashboardSyncBridge> dashboardSyncBridgeProvider,
      Provider<InAppNotificationManager> notificationManagerProvider,
      Provider<DjiFlightRecordStorageAccess> djiStorageAccessProvider,
      Provider<DjiFlightRecordImportCoordinator> flightLogImportCoordinatorProvider,
      Provider<ProcessDjiFlightLogImportUseCase> processDjiFlightLogImportProvider,
      Provider<ScanDjiFlightRecordStatsUseCase> scanDjiFlightRecordStatsProvider,
      Provider<EnsureValidAuthSessionUseCase> ensureValidAuthSessionUseCaseProvider,
      Provider<PilotUploadTokenProvider> pilotUploadTokenProvider,
      Provider<RecordSyncHistoryUseCase> recordSyncHistoryProvider,
      Provider<FirebaseRemoteConfigProvider> remoteConfigProvider,
      Provider<FlightLogBatchSyncCoordinator> batchSyncProvider,
      Provider<Context> appContextProvider) {
    return new DashboardViewModel_Factory(observeFlightLogsProvider, flightLogRepositoryProvider, identityRepositoryProvider, loginSessionRepositoryProvider, parseCacheRepositoryProvider, loadFlightLogDetailUseCaseProvider, ensureFlightLogParsedUseCaseProvider, prefetchRecentFlightLogParsesUseCaseProvider, syncParsedFlightLogToBackendUseCaseProvider, dashboardSyncBridgeProvider, notificationManagerProvider, djiStorageAccessProvider, flightLogImportCoordinatorProvider, processDjiFlightLogImportProvider, scanDjiFlightRecordStatsProvider, ensureValidAuthSessionUseCaseProvider, pilotUploadTokenProvider, recordSyncHistoryProvider, remoteConfigProvider, batchSyncProvider, appContextProvider);
  }

  /**
   * Takes already resolved objects, so it bypasses the providers entirely; get delegates here,
   * which keeps the constructor call in one place for both paths.
   */
  public static DashboardViewModel newInstance(ObserveFlightLogsUseCase observeFlightLogs,
      FlightLogRepository flightLogRepository, IdentityRepository identityRepository,
      LoginSessionRepository loginSessionRepository,
      FlightLogParseCacheRepository parseCacheRepository,
      LoadFlightLogDetailUseCase loadFlightLogDetail,
      EnsureFlightLogParsedUseCase ensureFlightLogParsed,
      PrefetchRecentFlightLogParsesUseCase prefetchRecentFlightLogParses,
      SyncParsedFlightLogToBackendUseCase syncParsedFlightLogToBackend,
      DashboardSyncBridge dashboardSyncBridge, InAppNotificationManager notificationManager,
      DjiFlightRecordStorageAccess djiStorageAccess,
      DjiFlightRecordImportCoordinator flightLogImportCoordinator,
      ProcessDjiFlightLogImportUseCase processDjiFlightLogImport,
      ScanDjiFlightRecordStatsUseCase scanDjiFlightRecordStats,
      EnsureValidAuthSessionUseCase ensureValidAuthSessionUseCase,
      PilotUploadTokenProvider pilotUploadTokenProvider,
      RecordSyncHistoryUseCase recordSyncHistoryUseCase, FirebaseRemoteConfigProvider remoteConfig,
      FlightLogBatchSyncCoordinator batchSync, Context appContext) {
    // Arguments go to the constructor in the order received; the parameter names are shorter than
    // the field names, but each one matches the provider of the same type in get.
    return new DashboardViewModel(observeFlightLogs, flightLogRepository, identityRepository, loginSessionRepository, parseCacheRepository, loadFlightLogDetail, ensureFlightLogParsed, prefetchRecentFlightLogParses, syncParsedFlightLogToBackend, dashboardSyncBridge, notificationManager, djiStorageAccess, flightLogImportCoordinator, processDjiFlightLogImport, scanDjiFlightRecordStats, ensureValidAuthSessionUseCase, pilotUploadTokenProvider, recordSyncHistoryUseCase, remoteConfig, batchSync, appContext);
  }
}
