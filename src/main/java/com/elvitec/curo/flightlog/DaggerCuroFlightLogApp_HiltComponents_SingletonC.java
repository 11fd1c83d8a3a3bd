/*
 * Builds the application's object graph as a tree of scoped containers. A singleton container
 * holds long-lived services, and builders create activity-retained, activity, fragment, view,
 * view-model and service containers, each keeping references to its parents. The singleton,
 * activity-retained and view-model containers resolve bindings through a SwitchingProvider whose
 * integer id picks which constructor or factory method to call. Singleton bindings are wrapped so
 * the first get() creates and caches the object, while DAOs, repositories and use cases are
 * rebuilt on every call by helper methods. Framework-created objects (the application,
 * MainActivity, the foreground service, the boot receiver) receive their fields through inject
 * methods, and view models are found by class through lazy class-key maps.
 */
package com.elvitec.curo.flightlog;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elvitec.curo.flightlog.core.common.AuthTokenProvider;
import com.elvitec.curo.flightlog.core.database.CuroDatabase;
import com.elvitec.curo.flightlog.core.database.dao.FlightLogDao;
import com.elvitec.curo.flightlog.core.database.dao.LoginSessionDao;
import com.elvitec.curo.flightlog.core.database.dao.PilotDao;
import com.elvitec.curo.flightlog.core.database.dao.SyncRunDao;
import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao;
import com.elvitec.curo.flightlog.core.network.AuthInterceptor;
import com.elvitec.curo.flightlog.core.network.BackendApiKeyInterceptor;
import com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor;
import com.elvitec.curo.flightlog.core.network.ElevationApi;
import com.elvitec.curo.flightlog.core.network.FlightLogsApi;
import com.elvitec.curo.flightlog.core.network.IdentityApi;
import com.elvitec.curo.flightlog.core.network.ProjectsApi;
import com.elvitec.curo.flightlog.data.elevation.FlightLogEllipsoidHeightRepository;
import com.elvitec.curo.flightlog.data.flightlog.AppSyncFlightLogPosterImpl;
import com.elvitec.curo.flightlog.data.flightlog.FlightLogsUploadService;
import com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl;
import com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl;
import com.elvitec.curo.flightlog.data.mapbox.MapboxTerrainRgbElevationRepository;
import com.elvitec.curo.flightlog.data.repo.FlightLogRepositoryImpl;
import com.elvitec.curo.flightlog.data.repo.IdentityRepositoryImpl;
import com.elvitec.curo.flightlog.data.repo.LoginSessionRepositoryImpl;
import com.elvitec.curo.flightlog.data.repo.PilotRepositoryImpl;
import com.elvitec.curo.flightlog.data.repo.ProjectRepositoryImpl;
import com.elvitec.curo.flightlog.data.repo.SyncHistoryRepositoryImpl;
import com.elvitec.curo.flightlog.di.AppModule_ProvideAuthInterceptorFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideAuthTokenProviderFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideBackendApiKeyInterceptorFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideCreateCzmlPathFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideCreateKmlPathFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideDatabaseFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideDjiHmacInterceptorFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideElevationApiFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideExtractHomeLocationFromFramesJsonFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideFlightLogApiBaseUrlFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideFlightLogDaoFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideFlightLogRetrofitFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideFlightLogSyncUrlFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideFlightLogsApiFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideIdentityApiFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideLoginSessionDaoFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideMapboxAccessTokenFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideMapboxOkHttpClientFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideObserveFlightLogsUseCaseFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideOidcSessionEmailHintFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideOkHttpFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideParseDjiFlightLogToFramesJsonFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvidePilotDaoFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideProjectsApiFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideRetrofitFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideSyncRunDaoFactory;
import com.elvitec.curo.flightlog.di.AppModule_ProvideUserIdentityDaoFactory;
import com.elvitec.curo.flightlog.domain.auth.AccountSessionCommands;
import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint;
import com.elvitec.curo.flightlog.domain.auth.PrepareSavedAccountSession;
import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath;
import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath;
import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson;
import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson;
import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson;
import com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase;
import com.elvitec.curo.flightlog.domain.mission.BuildFlightLogDetailSnapshotFromFramesJson;
import com.elvitec.curo.flightlog.domain.mission.EnrichFlightPathWithTerrainElevationUseCase;
import com.elvitec.curo.flightlog.domain.usecase.CheckAppUpdateUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ConvertFlightPathPointsToHaeUseCase;
import com.elvitec.curo.flightlog.domain.usecase.EnsureFlightLogParsedUseCase;
import com.elvitec.curo.flightlog.domain.usecase.EnsureValidAuthSessionUseCase;
import com.elvitec.curo.flightlog.domain.usecase.FetchProjectsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.GetMaintenanceNoticeUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ImportDetectedFlightLogUseCase;
import com.elvitec.curo.flightlog.domain.usecase.LoadFlightLogDetailUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ObserveSyncHistoryUseCase;
import com.elvitec.curo.flightlog.domain.usecase.PerformSessionRestoreUseCase;
import com.elvitec.curo.flightlog.domain.usecase.PrefetchRecentFlightLogParsesUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ProcessDjiFlightLogImportUseCase;
import com.elvitec.curo.flightlog.domain.usecase.RecordSyncHistoryUseCase;
import com.elvitec.curo.flightlog.domain.usecase.RefreshIdentityAfterLoginUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinUseCase;
import com.elvitec.curo.flightlog.domain.usecase.SaveOfflinePinUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordStatsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.ScanDjiFlightRecordsUseCase;
import com.elvitec.curo.flightlog.domain.usecase.SyncParsedFlightLogToBackendUseCase;
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel;
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel_HiltModules;
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel;
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel_HiltModules;
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elvitec.curo.flightlog.feature.dashboard.FlightLogBatchSyncCoordinator;
import com.elvitec.curo.flightlog.feature.dashboard.SyncAllForegroundService;
import com.elvitec.curo.flightlog.feature.dashboard.SyncAllForegroundService_MembersInjector;
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel;
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel_HiltModules;
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elvitec.curo.flightlog.feature.shell.MainActivity;
import com.elvitec.curo.flightlog.feature.shell.MainActivity_MembersInjector;
import com.elvitec.curo.flightlog.feature.shell.MainViewModel;
import com.elvitec.curo.flightlog.feature.shell.MainViewModel_HiltModules;
import com.elvitec.curo.flightlog.feature.shell.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elvitec.curo.flightlog.feature.shell.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager;
import com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel;
import com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel_HiltModules;
import com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elvitec.curo.flightlog.infrastructure.appupdate.ApkUpdateManager;
import com.elvitec.curo.flightlog.infrastructure.appupdate.FirebaseAppUpdateConfigRepository;
import com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl;
import com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher;
import com.elvitec.curo.flightlog.infrastructure.auth.PilotOAuthTokenBinderImpl;
import com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl;
import com.elvitec.curo.flightlog.infrastructure.auth.PilotUploadTokenProviderImpl;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionExpiredNotifier;
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore;
import com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge;
import com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider;
import com.elvitec.curo.flightlog.infrastructure.device.AndroidAppSyncClientInfoProvider;
import com.elvitec.curo.flightlog.infrastructure.dji.BootCompletedReceiver;
import com.elvitec.curo.flightlog.infrastructure.dji.BootCompletedReceiver_MembersInjector;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnostics;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordScannerImpl;
import com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess;
import com.elvitec.curo.flightlog.infrastructure.flightlog.DecryptedFlightArtifactsGatewayImpl;
import com.elvitec.curo.flightlog.infrastructure.flightlog.FlightLogParseCacheRepositoryImpl;
import com.elvitec.curo.flightlog.infrastructure.project.SelectedProjectRepositoryImpl;
import com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader;
import com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore;
import com.elvitec.curo.flightlog.infrastructure.session.InternetConnectivityAdapter;
import com.elvitec.curo.flightlog.infrastructure.session.OfflineUnlockAdapter;
import com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker;
import com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker_AssistedFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds no state of its own. The private constructor below means builder() is the only entry
 * point, and each graph lives entirely in the SingletonCImpl that the builder returns.
 */
public final class DaggerCuroFlightLogApp_HiltComponents_SingletonC {
  private DaggerCuroFlightLogApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on every call. Building twice yields two independent SingletonCImpl
   * graphs, each with its own cached database, HTTP clients and token stores, so two graphs would
   * not share state.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single required input, the ApplicationContextModule. Every Context handed to
   * constructors further down is read from this module through
   * ApplicationContextModule_ProvideContextFactory.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Rejects null as soon as it is passed in, so the failure points at the caller instead of
      // surfacing later inside some provider.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public CuroFlightLogApp_HiltComponents.SingletonC build() {
      // Throws if applicationContextModule was never set, so a graph is never built without a
      // Context source.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The SingletonCImpl constructor only creates provider wrappers. No service object is built
      // until something first calls get() on its provider.
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates the activity-retained container, which needs only the singleton parent and a
   * SavedStateHandleHolder. A new builder comes from SingletonCImpl.retainedComponentBuilder on
   * each request.
   */
  private static final class ActivityRetainedCBuilder implements CuroFlightLogApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ActivityRetainedC build() {
      // The holder must be supplied before build, otherwise checkBuilderRequirement throws.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Creates one ActivityCImpl per Activity instance. It carries both ancestors so that
   * activity-level code can reach singleton bindings and hand the retained container on to
   * view-model builders.
   */
  private static final class ActivityCBuilder implements CuroFlightLogApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ActivityC build() {
      // The activity must be set before build, otherwise checkBuilderRequirement throws.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Creates a FragmentCImpl. It takes all three ancestor containers so a fragment can delegate
   * view-model lookup to its activity and build view containers beneath itself.
   */
  private static final class FragmentCBuilder implements CuroFlightLogApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Creates a view container for a View that is attached under a fragment. Unlike ViewCBuilder it
   * also carries the FragmentCImpl, so the resulting container sits below the fragment in the
   * tree.
   */
  private static final class ViewWithFragmentCBuilder implements CuroFlightLogApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // All four ancestors pass straight through. The View itself is checked but is not stored by
      // ViewWithFragmentCImpl.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Creates a view container for a View whose nearest host is the activity. Only the singleton,
   * retained and activity containers are passed down.
   */
  private static final class ViewCBuilder implements CuroFlightLogApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Creates one ViewModelCImpl for each view model that is requested. Its parent is the
   * activity-retained container, not the activity, so no activity-scoped object can be reached
   * from a view model.
   */
  private static final class ViewModelCBuilder implements CuroFlightLogApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ViewModelC build() {
      // Both inputs are required and are checked in this order: a missing SavedStateHandle is
      // reported before a missing ViewModelLifecycle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Services hang directly under the singleton container. A service container has no activity or
   * retained parent and can reach only singleton bindings.
   */
  private static final class ServiceCBuilder implements CuroFlightLogApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public CuroFlightLogApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Leaf container for views inside fragments. It keeps its ancestor references but defines no
   * bindings or injection methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends CuroFlightLogApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level container. It adds no bindings and exists to route view-model lookup and
   * view-container creation to the correct ancestors.
   */
  private static final class FragmentCImpl extends CuroFlightLogApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so a fragment resolves the same five view-model classes through
      // the same retained parent as its host activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes itself as the fragment parent, so views built here are tied to this fragment's
      // container.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Leaf container for views hosted by an activity. It only stores ancestor references.
   */
  private static final class ViewCImpl extends CuroFlightLogApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * A short-lived container built for a single view-model creation. The five provider fields are
   * assigned in initialize, and the package-private helper methods build a new use case on every
   * call from singletons held by singletonCImpl.
   */
  private static final class ViewModelCImpl extends CuroFlightLogApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck, so every get() constructs a new view model.
     * Any reuse of view-model instances has to happen outside this class.
     */
    Provider<AppUpdateViewModel> appUpdateViewModelProvider;

    Provider<DashboardViewModel> dashboardViewModelProvider;

    Provider<MainViewModel> mainViewModelProvider;

    Provider<ProjectSelectionViewModel> projectSelectionViewModelProvider;

    Provider<SyncHistoryViewModel> syncHistoryViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // initialize must run before getHiltViewModelMap is called, because that map reads the
      // provider fields it assigns.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * CheckAppUpdateUseCase and GetMaintenanceNoticeUseCase are separate objects but both wrap the
     * same cached FirebaseAppUpdateConfigRepository. That repository in turn holds the single
     * cached FirebaseRemoteConfigProvider (id 10 reads id 0).
     */
    CheckAppUpdateUseCase checkAppUpdateUseCase() {
      return new CheckAppUpdateUseCase(singletonCImpl.firebaseAppUpdateConfigRepositoryProvider.get());
    }

    GetMaintenanceNoticeUseCase getMaintenanceNoticeUseCase() {
      return new GetMaintenanceNoticeUseCase(singletonCImpl.firebaseAppUpdateConfigRepositoryProvider.get());
    }

    /**
     * All three inputs are singletons. The first get of the parse cache (id 28) also builds the
     * DJI parser (id 29), which in turn builds the native bridge (id 30) and the keychain store
     * (id 31).
     */
    LoadFlightLogDetailUseCase loadFlightLogDetailUseCase() {
      return new LoadFlightLogDetailUseCase(singletonCImpl.flightLogParseCacheRepositoryImplProvider.get(), singletonCImpl.provideBuildFlightLogDetailSnapshotFromFramesJsonProvider.get(), singletonCImpl.provideEnrichFlightPathWithTerrainElevationUseCaseProvider.get());
    }

    /**
     * Both this method and prefetchRecentFlightLogParsesUseCase wrap the same cached
     * FlightLogParseCacheRepositoryImpl, so parses prefetched by one are visible to the other.
     */
    EnsureFlightLogParsedUseCase ensureFlightLogParsedUseCase() {
      return new EnsureFlightLogParsedUseCase(singletonCImpl.flightLogParseCacheRepositoryImplProvider.get());
    }

    PrefetchRecentFlightLogParsesUseCase prefetchRecentFlightLogParsesUseCase() {
      return new PrefetchRecentFlightLogParsesUseCase(singletonCImpl.flightLogParseCacheRepositoryImplProvider.get());
    }

    /**
     * On first use this can build a long chain. Id 38 needs ids 33, 45 and 46 plus a
     * ConvertFlightPathPointsToHaeUseCase (ids 39 and 40, and 40 goes through 41, 42, 43, 44 and
     * the main OkHttpClient 15). Id 47 needs 48 and 49, id 50 needs 51, 52 and 44, and id 53
     * stands alone.
     */
    SyncParsedFlightLogToBackendUseCase syncParsedFlightLogToBackendUseCase() {
      return new SyncParsedFlightLogToBackendUseCase(singletonCImpl.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseProvider.get(), singletonCImpl.decryptedFlightArtifactsGatewayImplProvider.get(), singletonCImpl.appSyncFlightLogPosterImplProvider.get(), singletonCImpl.androidAppSyncClientInfoProvider.get());
    }

    /**
     * Shares the cached storage access (id 2) with the cached scanner (id 3). The scanner was
     * itself built on that same storage access.
     */
    ScanDjiFlightRecordStatsUseCase scanDjiFlightRecordStatsUseCase() {
      return new ScanDjiFlightRecordStatsUseCase(singletonCImpl.djiFlightRecordStorageAccessProvider.get(), singletonCImpl.djiFlightRecordScannerImplProvider.get());
    }

    /**
     * Both this method and MainViewModel reach the one cached AuthSessionRepositoryImpl, so
     * session checks here act on the same state that the networking stack uses through
     * AuthTokenProvider.
     */
    EnsureValidAuthSessionUseCase ensureValidAuthSessionUseCase() {
      return new EnsureValidAuthSessionUseCase(singletonCImpl.authSessionRepositoryImplProvider.get());
    }

    /**
     * syncHistoryRepositoryImpl is rebuilt on every call over a DAO taken from the single cached
     * database. Recording here and observing in observeSyncHistoryUseCase therefore use different
     * repository objects over the same storage.
     */
    RecordSyncHistoryUseCase recordSyncHistoryUseCase() {
      return new RecordSyncHistoryUseCase(singletonCImpl.syncHistoryRepositoryImpl());
    }

    /**
     * Combines the cached connectivity and offline-unlock adapters with the cached auth
     * repository. The pilot and identity repositories are freshly built, and
     * identityRepositoryImpl creates its own LoginSessionRepositoryImpl.
     */
    PerformSessionRestoreUseCase performSessionRestoreUseCase() {
      return new PerformSessionRestoreUseCase(singletonCImpl.internetConnectivityAdapterProvider.get(), singletonCImpl.offlineUnlockAdapterProvider.get(), singletonCImpl.pilotRepositoryImpl(), singletonCImpl.identityRepositoryImpl(), singletonCImpl.authSessionRepositoryImplProvider.get());
    }

    /**
     * Receives two repositories that each create their own LoginSessionRepositoryImpl. The two
     * login-session repository objects differ, but both read the same database.
     */
    RefreshIdentityAfterLoginUseCase refreshIdentityAfterLoginUseCase() {
      return new RefreshIdentityAfterLoginUseCase(singletonCImpl.identityRepositoryImpl(), singletonCImpl.loginSessionRepositoryImpl());
    }

    /**
     * Save and reset both wrap a fresh IdentityRepositoryImpl. Any state they share lives in its
     * singleton dependencies, such as the token directory and the token binder.
     */
    SaveOfflinePinUseCase saveOfflinePinUseCase() {
      return new SaveOfflinePinUseCase(singletonCImpl.identityRepositoryImpl());
    }

    ResetOfflinePinUseCase resetOfflinePinUseCase() {
      return new ResetOfflinePinUseCase(singletonCImpl.identityRepositoryImpl());
    }

    /**
     * Uses the cached ProjectRepositoryImpl (id 58), which holds a ProjectsApi built from the main
     * Retrofit (id 14).
     */
    FetchProjectsUseCase fetchProjectsUseCase() {
      return new FetchProjectsUseCase(singletonCImpl.projectRepositoryImplProvider.get());
    }

    ObserveSyncHistoryUseCase observeSyncHistoryUseCase() {
      return new ObserveSyncHistoryUseCase(singletonCImpl.syncHistoryRepositoryImpl());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 4 must line up with the cases in SwitchingProvider.get below. For example, id 3
      // makes the provider construct a ProjectSelectionViewModel.
      this.appUpdateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.dashboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.projectSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.syncHistoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are class-name strings taken from the LazyMapKey holders, and LazyClassKeyMap matches
      // them to Class keys when they are looked up. The raw Provider casts let the typed providers
      // fit javax.inject.Provider<ViewModel>. Guava's ImmutableMap builder throws on duplicate
      // keys at build time.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(5).put(AppUpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) appUpdateViewModelProvider)).put(DashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) dashboardViewModelProvider)).put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider)).put(ProjectSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) projectSelectionViewModelProvider)).put(SyncHistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) syncHistoryViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here is created through an assisted factory, so this map is always empty.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * One class serves all five view-model bindings. The id picks the constructor call, and the
     * three container references let each case reach singleton bindings and this container's
     * use-case helpers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case builds its arguments in the exact order of the target constructor, so
        // reordering or adding a constructor parameter means editing the matching case.
        switch (id) {
          case 0: // com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel 
          // The two use cases come from this container and are new objects, while ApkUpdateManager
          // is the cached singleton (id 11).
          return (T) new AppUpdateViewModel(viewModelCImpl.checkAppUpdateUseCase(), viewModelCImpl.getMaintenanceNoticeUseCase(), singletonCImpl.apkUpdateManagerProvider.get());

          case 1: // com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel 
          // Passes 21 arguments. It mixes cached singletons (sync bridge, notification manager,
          // batch coordinator, import coordinator, upload token provider, remote config) with
          // freshly built repositories and use cases, and ends with the application Context. The
          // batch coordinator is the same object injected into SyncAllForegroundService.
          return (T) new DashboardViewModel(singletonCImpl.provideObserveFlightLogsUseCaseProvider.get(), singletonCImpl.flightLogRepositoryImpl(), singletonCImpl.identityRepositoryImpl(), singletonCImpl.loginSessionRepositoryImpl(), singletonCImpl.flightLogParseCacheRepositoryImplProvider.get(), viewModelCImpl.loadFlightLogDetailUseCase(), viewModelCImpl.ensureFlightLogParsedUseCase(), viewModelCImpl.prefetchRecentFlightLogParsesUseCase(), viewModelCImpl.syncParsedFlightLogToBackendUseCase(), singletonCImpl.dashboardSyncBridgeProvider.get(), singletonCImpl.inAppNotificationManagerProvider.get(), singletonCImpl.djiFlightRecordStorageAccessProvider.get(), singletonCImpl.djiFlightRecordImportCoordinatorProvider.get(), singletonCImpl.processDjiFlightLogImportUseCase(), viewModelCImpl.scanDjiFlightRecordStatsUseCase(), viewModelCImpl.ensureValidAuthSessionUseCase(), singletonCImpl.pilotUploadTokenProviderImplProvider.get(), viewModelCImpl.recordSyncHistoryUseCase(), singletonCImpl.firebaseRemoteConfigProvider.get(), singletonCImpl.flightLogBatchSyncCoordinatorProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.elvitec.curo.flightlog.feature.shell.MainViewModel 
          // Passes 12 arguments. The SessionTokenStore and AuthSessionRepositoryImpl are the
          // cached instances that MainActivity and the HTTP stack also hold, and
          // accountSessionCommands() builds a new command object for this view model.
          return (T) new MainViewModel(singletonCImpl.pilotRepositoryImpl(), singletonCImpl.identityRepositoryImpl(), singletonCImpl.sessionTokenStoreProvider.get(), singletonCImpl.authSessionRepositoryImplProvider.get(), viewModelCImpl.performSessionRestoreUseCase(), viewModelCImpl.refreshIdentityAfterLoginUseCase(), viewModelCImpl.saveOfflinePinUseCase(), viewModelCImpl.resetOfflinePinUseCase(), viewModelCImpl.ensureValidAuthSessionUseCase(), singletonCImpl.pilotOAuthTokenBinderImplProvider.get(), singletonCImpl.accountSessionCommands(), singletonCImpl.internetConnectivityAdapterProvider.get());

          case 3: // com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel 
          return (T) new ProjectSelectionViewModel(viewModelCImpl.fetchProjectsUseCase(), singletonCImpl.selectedProjectRepositoryImplProvider.get());

          case 4: // com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel 
          // Needs only the observe use case, which wraps a fresh SyncHistoryRepositoryImpl.
          return (T) new SyncHistoryViewModel(viewModelCImpl.observeSyncHistoryUseCase());

          // Any id outside 0 to 4 means initialize and this switch disagree, and the lookup fails
          // immediately.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Container scoped to the activity-retained lifetime. Its only binding is the
   * ActivityRetainedLifecycle, and it is the parent of both activity containers and view-model
   * containers.
   */
  private static final class ActivityRetainedCImpl extends CuroFlightLogApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes every call to getActivityRetainedLifecycle return the same lifecycle
      // object for as long as this container exists.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on every call. Each ActivityCImpl built from it shares this retained
      // container as its parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // Single binding with id 0. Any other id means the switch and initialize disagree.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity-level container. It injects MainActivity and gives activity-hosted code the
   * view-model factory and builders for fragment and view containers.
   */
  private static final class ActivityCImpl extends CuroFlightLogApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the view-model key map with a new ViewModelCBuilder. Each view model requested
      // through the resulting factory gets its own ViewModelCImpl under this activity's retained
      // parent.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Lists the same five view-model classes as ViewModelCImpl.getHiltViewModelMap. The keys
      // come from the KeyModule_Provide_LazyMapKey holders, and the Boolean values come from each
      // KeyModule.provide().
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(5).put(AppUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppUpdateViewModel_HiltModules.KeyModule.provide()).put(DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DashboardViewModel_HiltModules.KeyModule.provide()).put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide()).put(ProjectSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProjectSelectionViewModel_HiltModules.KeyModule.provide()).put(SyncHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SyncHistoryViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on every call and holds no cached view-model container.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Both injected objects are singletons, so the activity shares its SessionTokenStore with
     * MainViewModel and the auth stack, and its InAppNotificationManager with DashboardViewModel.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectTokenStore(instance, singletonCImpl.sessionTokenStoreProvider.get());
      MainActivity_MembersInjector.injectNotificationManager(instance, singletonCImpl.inAppNotificationManagerProvider.get());
      return instance;
    }
  }

  /**
   * Service-level container. Its only job is to inject SyncAllForegroundService from singleton
   * bindings.
   */
  private static final class ServiceCImpl extends CuroFlightLogApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectSyncAllForegroundService(SyncAllForegroundService syncAllForegroundService) {
      injectSyncAllForegroundService2(syncAllForegroundService);
    }

    private SyncAllForegroundService injectSyncAllForegroundService2(
        SyncAllForegroundService instance) {
      // The coordinator comes from a DoubleCheck provider, so the service and DashboardViewModel
      // operate on one FlightLogBatchSyncCoordinator object.
      SyncAllForegroundService_MembersInjector.injectBatchSync(instance, singletonCImpl.flightLogBatchSyncCoordinatorProvider.get());
      return instance;
    }
  }

  /**
   * Root of the graph. It holds every cached provider. The constructor assigns all of them without
   * building any service, and each object is created on the first get() of its provider.
   */
  private static final class SingletonCImpl extends CuroFlightLogApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field is assigned once by initialize, initialize2 or initialize3. All are
     * DoubleCheck-wrapped except flightLogScanWorker_AssistedFactoryProvider, which uses
     * SingleCheck.
     */
    Provider<FirebaseRemoteConfigProvider> firebaseRemoteConfigProvider;

    Provider<FirebaseAppUpdateConfigRepository> firebaseAppUpdateConfigRepositoryProvider;

    Provider<ApkUpdateManager> apkUpdateManagerProvider;

    Provider<DjiFlightRecordStorageAccess> djiFlightRecordStorageAccessProvider;

    Provider<DjiFlightRecordScannerImpl> djiFlightRecordScannerImplProvider;

    /**
     * The single database instance. The DAO helpers below call into it on every request instead of
     * caching a DAO.
     */
    Provider<CuroDatabase> provideDatabaseProvider;

    Provider<ObserveFlightLogsUseCase> provideObserveFlightLogsUseCaseProvider;

    Provider<DjiFlightRecordPathDiagnostics> djiFlightRecordPathDiagnosticsProvider;

    Provider<DjiFlightRecordPathDiagnosticsReporter> djiFlightRecordPathDiagnosticsReporterProvider;

    /**
     * SingleCheck caches the first factory it creates but does not lock, so two threads racing on
     * the first get could each build one.
     */
    Provider<FlightLogScanWorker_AssistedFactory> flightLogScanWorker_AssistedFactoryProvider;

    Provider<DjiFlightRecordImportCoordinator> djiFlightRecordImportCoordinatorProvider;

    Provider<SessionTokenStore> sessionTokenStoreProvider;

    Provider<InAppNotificationManager> inAppNotificationManagerProvider;

    Provider<BackendApiKeyInterceptor> provideBackendApiKeyInterceptorProvider;

    Provider<DjiHmacInterceptor> provideDjiHmacInterceptorProvider;

    Provider<PilotTokenDirectoryImpl> pilotTokenDirectoryImplProvider;

    Provider<OAuthTokenRefresher> oAuthTokenRefresherProvider;

    Provider<SessionExpiredNotifier> sessionExpiredNotifierProvider;

    Provider<InternetConnectivityAdapter> internetConnectivityAdapterProvider;

    Provider<SessionCredentialSlot> sessionCredentialSlotProvider;

    Provider<AuthSessionRepositoryImpl> authSessionRepositoryImplProvider;

    Provider<AuthTokenProvider> provideAuthTokenProvider;

    Provider<AuthInterceptor> provideAuthInterceptorProvider;

    /**
     * Main HTTP client (id 15), built with the API-key, HMAC and auth interceptors and with the
     * token store, refresher and auth repository. The separate Mapbox client below (id 36) has
     * none of these.
     */
    Provider<OkHttpClient> provideOkHttpProvider;

    /**
     * Main Retrofit (id 14), used by the identity, flight-log and projects APIs. The flight-log
     * Retrofit (id 42) is a different instance, even though both have type Retrofit.
     */
    Provider<Retrofit> provideRetrofitProvider;

    Provider<IdentityApi> provideIdentityApiProvider;

    Provider<OidcSessionEmailHint> provideOidcSessionEmailHintProvider;

    Provider<PilotOAuthTokenBinderImpl> pilotOAuthTokenBinderImplProvider;

    Provider<DjiFlightLogKeychainStoreImpl> djiFlightLogKeychainStoreImplProvider;

    Provider<DjiFlightLogNativeBridgeImpl> djiFlightLogNativeBridgeImplProvider;

    Provider<ParseDjiFlightLogToFramesJson> provideParseDjiFlightLogToFramesJsonProvider;

    Provider<FlightLogParseCacheRepositoryImpl> flightLogParseCacheRepositoryImplProvider;

    Provider<ExtractFlightPathPointsFromFramesJson> provideExtractFlightPathPointsFromFramesJsonProvider;

    Provider<BuildFlightLogDetailSnapshotFromFramesJson> provideBuildFlightLogDetailSnapshotFromFramesJsonProvider;

    Provider<OkHttpClient> provideMapboxOkHttpClientProvider;

    /**
     * The three String bindings (ids 37, 43 and 44) can only be told apart by field. Passing the
     * wrong String provider would still compile.
     */
    Provider<String> provideMapboxAccessTokenProvider;

    Provider<MapboxTerrainRgbElevationRepository> mapboxTerrainRgbElevationRepositoryProvider;

    Provider<EnrichFlightPathWithTerrainElevationUseCase> provideEnrichFlightPathWithTerrainElevationUseCaseProvider;

    Provider<ExtractHomeLocationFromFramesJson> provideExtractHomeLocationFromFramesJsonProvider;

    Provider<String> provideFlightLogSyncUrlProvider;

    Provider<String> provideFlightLogApiBaseUrlProvider;

    Provider<ElevationApi> provideElevationApiProvider;

    Provider<Retrofit> provideFlightLogRetrofitProvider;

    Provider<FlightLogEllipsoidHeightRepository> flightLogEllipsoidHeightRepositoryProvider;

    Provider<CreateCzmlPath> provideCreateCzmlPathProvider;

    Provider<CreateKmlPath> provideCreateKmlPathProvider;

    Provider<GenerateAndUploadFlightPathCzmlKmlUseCase> provideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseProvider;

    Provider<S3DecryptedLogUploader> s3DecryptedLogUploaderProvider;

    Provider<UploadedDecryptedLogStore> uploadedDecryptedLogStoreProvider;

    Provider<DecryptedFlightArtifactsGatewayImpl> decryptedFlightArtifactsGatewayImplProvider;

    Provider<FlightLogsApi> provideFlightLogsApiProvider;

    Provider<FlightLogsUploadService> flightLogsUploadServiceProvider;

    Provider<AppSyncFlightLogPosterImpl> appSyncFlightLogPosterImplProvider;

    Provider<AndroidAppSyncClientInfoProvider> androidAppSyncClientInfoProvider;

    Provider<DashboardSyncBridge> dashboardSyncBridgeProvider;

    Provider<PilotUploadTokenProviderImpl> pilotUploadTokenProviderImplProvider;

    Provider<FlightLogBatchSyncCoordinator> flightLogBatchSyncCoordinatorProvider;

    Provider<OfflineUnlockAdapter> offlineUnlockAdapterProvider;

    Provider<ProjectsApi> provideProjectsApiProvider;

    Provider<ProjectRepositoryImpl> projectRepositoryImplProvider;

    Provider<SelectedProjectRepositoryImpl> selectedProjectRepositoryImplProvider;

    /**
     * Runs the three initialize passes in order. Every provider field is set before the
     * constructor returns, so no get() can see an unassigned field.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);

    }

    /**
     * Calls the DAO factory on the cached database every time it runs. flightLogRepositoryImpl
     * relies on it.
     */
    FlightLogDao flightLogDao() {
      return AppModule_ProvideFlightLogDaoFactory.provideFlightLogDao(provideDatabaseProvider.get());
    }

    /**
     * Unscoped, so each call returns a new repository. The application, DashboardViewModel, the
     * parse cache, the observe use case and the import use cases each hold their own instance over
     * the same database.
     */
    FlightLogRepositoryImpl flightLogRepositoryImpl() {
      return new FlightLogRepositoryImpl(flightLogDao());
    }

    /**
     * Builds a new scan use case every time from the cached storage access and scanner plus a
     * fresh flight log repository.
     */
    ScanDjiFlightRecordsUseCase scanDjiFlightRecordsUseCase() {
      return new ScanDjiFlightRecordsUseCase(djiFlightRecordStorageAccessProvider.get(), djiFlightRecordScannerImplProvider.get(), flightLogRepositoryImpl());
    }

    LoginSessionDao loginSessionDao() {
      return AppModule_ProvideLoginSessionDaoFactory.provideLoginSessionDao(provideDatabaseProvider.get());
    }

    LoginSessionRepositoryImpl loginSessionRepositoryImpl() {
      return new LoginSessionRepositoryImpl(loginSessionDao());
    }

    /**
     * Pairs a fresh flight log repository with a fresh login session repository. The two are
     * separate objects but read and write one database.
     */
    ImportDetectedFlightLogUseCase importDetectedFlightLogUseCase() {
      return new ImportDetectedFlightLogUseCase(flightLogRepositoryImpl(), loginSessionRepositoryImpl());
    }

    /**
     * Called both by DashboardViewModel and by every FlightLogScanWorker that is created. Each
     * call builds a new chain: this use case, a scan use case and an import use case, all over the
     * cached storage access.
     */
    ProcessDjiFlightLogImportUseCase processDjiFlightLogImportUseCase() {
      return new ProcessDjiFlightLogImportUseCase(djiFlightRecordStorageAccessProvider.get(), scanDjiFlightRecordsUseCase(), importDetectedFlightLogUseCase());
    }

    /**
     * Maps a worker's fully qualified class name to its assisted factory. The string key must
     * exactly match FlightLogScanWorker's class name, or the worker factory will not find it.
     */
    Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker", ((Provider) flightLogScanWorker_AssistedFactoryProvider));
    }

    HiltWorkerFactory hiltWorkerFactory() {
      // Builds a new HiltWorkerFactory from the one-entry worker map. It is called only while
      // injecting the application.
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    SyncRunDao syncRunDao() {
      return AppModule_ProvideSyncRunDaoFactory.provideSyncRunDao(provideDatabaseProvider.get());
    }

    /**
     * A new repository on each call, over a DAO from the cached database.
     */
    SyncHistoryRepositoryImpl syncHistoryRepositoryImpl() {
      return new SyncHistoryRepositoryImpl(syncRunDao());
    }

    /**
     * Built anew on each call from the cached token directory and token refresher.
     * accountSessionCommands is its only caller.
     */
    PrepareSavedAccountSession prepareSavedAccountSession() {
      return new PrepareSavedAccountSession(pilotTokenDirectoryImplProvider.get(), oAuthTokenRefresherProvider.get());
    }

    /**
     * Called once by AuthSessionRepositoryImpl, whose provider caches it, and again for each
     * MainViewModel. These are different command objects over the same token directory and
     * credential slot.
     */
    AccountSessionCommands accountSessionCommands() {
      return new AccountSessionCommands(pilotTokenDirectoryImplProvider.get(), sessionCredentialSlotProvider.get(), prepareSavedAccountSession());
    }

    UserIdentityDao userIdentityDao() {
      return AppModule_ProvideUserIdentityDaoFactory.provideUserIdentityDao(provideDatabaseProvider.get());
    }

    /**
     * Combines six dependencies. The identity API, email hint, token binder and token directory
     * are singletons, while the DAO and the LoginSessionRepositoryImpl are rebuilt on every call.
     */
    IdentityRepositoryImpl identityRepositoryImpl() {
      return new IdentityRepositoryImpl(provideIdentityApiProvider.get(), userIdentityDao(), provideOidcSessionEmailHintProvider.get(), loginSessionRepositoryImpl(), pilotOAuthTokenBinderImplProvider.get(), pilotTokenDirectoryImplProvider.get());
    }

    /**
     * Its only caller is the id 38 case, so in practice one instance exists, held inside the
     * cached upload use case.
     */
    ConvertFlightPathPointsToHaeUseCase convertFlightPathPointsToHaeUseCase() {
      return new ConvertFlightPathPointsToHaeUseCase(provideExtractHomeLocationFromFramesJsonProvider.get(), flightLogEllipsoidHeightRepositoryProvider.get());
    }

    PilotDao pilotDao() {
      return AppModule_ProvidePilotDaoFactory.providePilotDao(provideDatabaseProvider.get());
    }

    /**
     * A new pilot repository on every call. It carries its own LoginSessionRepositoryImpl over the
     * shared database.
     */
    PilotRepositoryImpl pilotRepositoryImpl() {
      return new PilotRepositoryImpl(pilotDao(), loginSessionRepositoryImpl());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids are not assigned in field order. For example, the diagnostics reporter (id 5) is set
      // after diagnostics (id 6). Order within these passes does not matter, because providers
      // read each other's fields only inside get().
      this.firebaseRemoteConfigProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseRemoteConfigProvider>(singletonCImpl, 0));
      this.djiFlightRecordStorageAccessProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightRecordStorageAccess>(singletonCImpl, 2));
      this.djiFlightRecordScannerImplProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightRecordScannerImpl>(singletonCImpl, 3));
      this.provideDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<CuroDatabase>(singletonCImpl, 4));
      this.djiFlightRecordPathDiagnosticsProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightRecordPathDiagnostics>(singletonCImpl, 6));
      this.djiFlightRecordPathDiagnosticsReporterProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightRecordPathDiagnosticsReporter>(singletonCImpl, 5));
      // Wraps the worker factory in SingleCheck; every other binding here uses DoubleCheck.
      this.flightLogScanWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<FlightLogScanWorker_AssistedFactory>(singletonCImpl, 1));
      this.djiFlightRecordImportCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightRecordImportCoordinator>(singletonCImpl, 7));
      this.sessionTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionTokenStore>(singletonCImpl, 8));
      this.inAppNotificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<InAppNotificationManager>(singletonCImpl, 9));
      this.firebaseAppUpdateConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseAppUpdateConfigRepository>(singletonCImpl, 10));
      this.apkUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<ApkUpdateManager>(singletonCImpl, 11));
      this.provideObserveFlightLogsUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ObserveFlightLogsUseCase>(singletonCImpl, 12));
      this.provideBackendApiKeyInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<BackendApiKeyInterceptor>(singletonCImpl, 16));
      this.provideDjiHmacInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<DjiHmacInterceptor>(singletonCImpl, 17));
      this.pilotTokenDirectoryImplProvider = DoubleCheck.provider(new SwitchingProvider<PilotTokenDirectoryImpl>(singletonCImpl, 22));
      this.oAuthTokenRefresherProvider = DoubleCheck.provider(new SwitchingProvider<OAuthTokenRefresher>(singletonCImpl, 21));
      this.sessionExpiredNotifierProvider = DoubleCheck.provider(new SwitchingProvider<SessionExpiredNotifier>(singletonCImpl, 23));
      this.internetConnectivityAdapterProvider = DoubleCheck.provider(new SwitchingProvider<InternetConnectivityAdapter>(singletonCImpl, 24));
      this.sessionCredentialSlotProvider = DoubleCheck.provider(new SwitchingProvider<SessionCredentialSlot>(singletonCImpl, 25));
      // The first get of provideRetrofitProvider builds 14, then 15, then 16 and 17 (which needs
      // 0), then 18, 19 and 20. Building 20 needs 8, 21 (with 22), 23, 24 and a new
      // AccountSessionCommands, which needs 25 and the cached 21 and 22.
      this.authSessionRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<AuthSessionRepositoryImpl>(singletonCImpl, 20));
      this.provideAuthTokenProvider = DoubleCheck.provider(new SwitchingProvider<AuthTokenProvider>(singletonCImpl, 19));
      this.provideAuthInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AuthInterceptor>(singletonCImpl, 18));
      this.provideOkHttpProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 15));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 14));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // The identity API is created from the main Retrofit (id 14), so its first get may trigger
      // the whole interceptor and auth chain.
      this.provideIdentityApiProvider = DoubleCheck.provider(new SwitchingProvider<IdentityApi>(singletonCImpl, 13));
      this.provideOidcSessionEmailHintProvider = DoubleCheck.provider(new SwitchingProvider<OidcSessionEmailHint>(singletonCImpl, 26));
      this.pilotOAuthTokenBinderImplProvider = DoubleCheck.provider(new SwitchingProvider<PilotOAuthTokenBinderImpl>(singletonCImpl, 27));
      this.djiFlightLogNativeBridgeImplProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightLogNativeBridgeImpl>(singletonCImpl, 30));
      this.djiFlightLogKeychainStoreImplProvider = DoubleCheck.provider(new SwitchingProvider<DjiFlightLogKeychainStoreImpl>(singletonCImpl, 31));
      this.provideParseDjiFlightLogToFramesJsonProvider = DoubleCheck.provider(new SwitchingProvider<ParseDjiFlightLogToFramesJson>(singletonCImpl, 29));
      // The parse cache gets its own FlightLogRepositoryImpl, created once at first get, plus the
      // cached DJI parser.
      this.flightLogParseCacheRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<FlightLogParseCacheRepositoryImpl>(singletonCImpl, 28));
      this.provideExtractFlightPathPointsFromFramesJsonProvider = DoubleCheck.provider(new SwitchingProvider<ExtractFlightPathPointsFromFramesJson>(singletonCImpl, 33));
      this.provideBuildFlightLogDetailSnapshotFromFramesJsonProvider = DoubleCheck.provider(new SwitchingProvider<BuildFlightLogDetailSnapshotFromFramesJson>(singletonCImpl, 32));
      this.provideMapboxOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 36));
      // The Mapbox token (id 37) and the Mapbox client (id 36) feed only the terrain repository
      // (id 35), which in turn feeds only the terrain enrichment use case (id 34).
      this.provideMapboxAccessTokenProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 37));
      this.mapboxTerrainRgbElevationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MapboxTerrainRgbElevationRepository>(singletonCImpl, 35));
      this.provideEnrichFlightPathWithTerrainElevationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<EnrichFlightPathWithTerrainElevationUseCase>(singletonCImpl, 34));
      this.provideExtractHomeLocationFromFramesJsonProvider = DoubleCheck.provider(new SwitchingProvider<ExtractHomeLocationFromFramesJson>(singletonCImpl, 39));
      this.provideFlightLogSyncUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 44));
      // The base URL (id 43) is derived from the sync URL (id 44). The flight-log Retrofit (id 42)
      // uses that base URL with the main OkHttpClient, so elevation calls go through the same
      // interceptors as backend calls.
      this.provideFlightLogApiBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 43));
      this.provideElevationApiProvider = DoubleCheck.provider(new SwitchingProvider<ElevationApi>(singletonCImpl, 41));
      this.provideFlightLogRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 42));
      this.flightLogEllipsoidHeightRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<FlightLogEllipsoidHeightRepository>(singletonCImpl, 40));
      this.provideCreateCzmlPathProvider = DoubleCheck.provider(new SwitchingProvider<CreateCzmlPath>(singletonCImpl, 45));
      this.provideCreateKmlPathProvider = DoubleCheck.provider(new SwitchingProvider<CreateKmlPath>(singletonCImpl, 46));
      // Holds the one ConvertFlightPathPointsToHaeUseCase created at first get, along with the
      // cached point extractor and the CZML and KML path builders.
      this.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<GenerateAndUploadFlightPathCzmlKmlUseCase>(singletonCImpl, 38));
      this.s3DecryptedLogUploaderProvider = DoubleCheck.provider(new SwitchingProvider<S3DecryptedLogUploader>(singletonCImpl, 48));
      this.uploadedDecryptedLogStoreProvider = DoubleCheck.provider(new SwitchingProvider<UploadedDecryptedLogStore>(singletonCImpl, 49));
      // Combines the S3 uploader (id 48) with the uploaded-log store (id 49). Both are cached, so
      // every sync shares one record of uploaded logs.
      this.decryptedFlightArtifactsGatewayImplProvider = DoubleCheck.provider(new SwitchingProvider<DecryptedFlightArtifactsGatewayImpl>(singletonCImpl, 47));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      // FlightLogsApi (id 52) comes from the main Retrofit (id 14), not from the flight-log
      // Retrofit (id 42), while the upload service also receives the sync URL string.
      this.provideFlightLogsApiProvider = DoubleCheck.provider(new SwitchingProvider<FlightLogsApi>(singletonCImpl, 52));
      this.flightLogsUploadServiceProvider = DoubleCheck.provider(new SwitchingProvider<FlightLogsUploadService>(singletonCImpl, 51));
      this.appSyncFlightLogPosterImplProvider = DoubleCheck.provider(new SwitchingProvider<AppSyncFlightLogPosterImpl>(singletonCImpl, 50));
      this.androidAppSyncClientInfoProvider = DoubleCheck.provider(new SwitchingProvider<AndroidAppSyncClientInfoProvider>(singletonCImpl, 53));
      this.dashboardSyncBridgeProvider = DoubleCheck.provider(new SwitchingProvider<DashboardSyncBridge>(singletonCImpl, 54));
      this.pilotUploadTokenProviderImplProvider = DoubleCheck.provider(new SwitchingProvider<PilotUploadTokenProviderImpl>(singletonCImpl, 55));
      // The coordinator is created with no dependencies. The DoubleCheck wrapper is what makes it
      // shared between DashboardViewModel and the foreground service.
      this.flightLogBatchSyncCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<FlightLogBatchSyncCoordinator>(singletonCImpl, 56));
      this.offlineUnlockAdapterProvider = DoubleCheck.provider(new SwitchingProvider<OfflineUnlockAdapter>(singletonCImpl, 57));
      this.provideProjectsApiProvider = DoubleCheck.provider(new SwitchingProvider<ProjectsApi>(singletonCImpl, 59));
      this.projectRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<ProjectRepositoryImpl>(singletonCImpl, 58));
      // The selected-project repository is built only from the Context and is independent of the
      // projects API chain.
      this.selectedProjectRepositoryImplProvider = DoubleCheck.provider(new SwitchingProvider<SelectedProjectRepositoryImpl>(singletonCImpl, 60));
    }

    /**
     * Application entry point. It fills the application's fields, and its first calls create the
     * remote config, import coordinator and diagnostics reporter singletons.
     */
    @Override
    public void injectCuroFlightLogApp(CuroFlightLogApp curoFlightLogApp) {
      injectCuroFlightLogApp2(curoFlightLogApp);
    }

    @Override
    public void injectBootCompletedReceiver(BootCompletedReceiver bootCompletedReceiver) {
      injectBootCompletedReceiver2(bootCompletedReceiver);
    }

    /**
     * No binding adds to this set, so it is always empty.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call yields a new builder. Every ActivityRetainedCImpl built from it shares this
      // singleton container.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Sets six fields in a fixed order. The worker factory is built here and nowhere else, and the
     * two repositories are fresh instances owned by the application over the shared database.
     */
    private CuroFlightLogApp injectCuroFlightLogApp2(CuroFlightLogApp instance) {
      CuroFlightLogApp_MembersInjector.injectRemoteConfigProvider(instance, firebaseRemoteConfigProvider.get());
      CuroFlightLogApp_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      CuroFlightLogApp_MembersInjector.injectFlightLogImportCoordinator(instance, djiFlightRecordImportCoordinatorProvider.get());
      CuroFlightLogApp_MembersInjector.injectDjiPathDiagnosticsReporter(instance, djiFlightRecordPathDiagnosticsReporterProvider.get());
      CuroFlightLogApp_MembersInjector.injectFlightLogRepository(instance, flightLogRepositoryImpl());
      CuroFlightLogApp_MembersInjector.injectSyncHistoryRepository(instance, syncHistoryRepositoryImpl());
      return instance;
    }

    private BootCompletedReceiver injectBootCompletedReceiver2(BootCompletedReceiver instance) {
      // The receiver gets the same cached SessionTokenStore that the activity, view models and
      // HTTP stack hold.
      BootCompletedReceiver_MembersInjector.injectSessionTokenStore(instance, sessionTokenStoreProvider.get());
      return instance;
    }

    /**
     * Serves ids 0 to 60 for the singleton container. Every instance is wrapped by DoubleCheck or
     * SingleCheck in the initialize passes, so each case normally runs once per graph.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Case bodies read other bindings through singletonCImpl's wrapped providers. Dependencies
        // are therefore built on demand and cached, and a binding shared by several cases is
        // constructed only once.
        switch (id) {
          case 0: // com.elvitec.curo.flightlog.infrastructure.config.FirebaseRemoteConfigProvider 
          return (T) new FirebaseRemoteConfigProvider();

          case 1: // com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker_AssistedFactory 
          // The factory itself holds no state. Each create call builds a new worker from
          // WorkManager's Context and parameters, a fresh import use case, and the cached storage
          // access, scanner and diagnostics reporter.
          return (T) new FlightLogScanWorker_AssistedFactory() {
            @Override
            public FlightLogScanWorker create(Context appContext, WorkerParameters params) {
              return new FlightLogScanWorker(appContext, params, singletonCImpl.processDjiFlightLogImportUseCase(), singletonCImpl.djiFlightRecordStorageAccessProvider.get(), singletonCImpl.djiFlightRecordScannerImplProvider.get(), singletonCImpl.djiFlightRecordPathDiagnosticsReporterProvider.get());
            }
          };

          case 2: // com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordStorageAccess 
          return (T) new DjiFlightRecordStorageAccess(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordScannerImpl 
          // The scanner is built on the cached storage access, so it and the other DJI components
          // read the same storage.
          return (T) new DjiFlightRecordScannerImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.djiFlightRecordStorageAccessProvider.get());

          case 4: // com.elvitec.curo.flightlog.core.database.CuroDatabase 
          // Created once at first use from the application Context. The DAO helpers then call into
          // this instance.
          return (T) AppModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 5: // com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnosticsReporter 
          return (T) new DjiFlightRecordPathDiagnosticsReporter(singletonCImpl.djiFlightRecordPathDiagnosticsProvider.get());

          case 6: // com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordPathDiagnostics 
          return (T) new DjiFlightRecordPathDiagnostics(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.djiFlightRecordStorageAccessProvider.get());

          case 7: // com.elvitec.curo.flightlog.infrastructure.dji.DjiFlightRecordImportCoordinator 
          // The import coordinator shares the storage access, scanner and reporter singletons with
          // every FlightLogScanWorker that is created.
          return (T) new DjiFlightRecordImportCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.djiFlightRecordStorageAccessProvider.get(), singletonCImpl.djiFlightRecordScannerImplProvider.get(), singletonCImpl.djiFlightRecordPathDiagnosticsReporterProvider.get());

          case 8: // com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore 
          return (T) new SessionTokenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // com.elvitec.curo.flightlog.feature.shell.ui.notification.InAppNotificationManager 
          return (T) new InAppNotificationManager();

          case 10: // com.elvitec.curo.flightlog.infrastructure.appupdate.FirebaseAppUpdateConfigRepository 
          return (T) new FirebaseAppUpdateConfigRepository(singletonCImpl.firebaseRemoteConfigProvider.get());

          case 11: // com.elvitec.curo.flightlog.infrastructure.appupdate.ApkUpdateManager 
          return (T) new ApkUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.elvitec.curo.flightlog.domain.usecase.ObserveFlightLogsUseCase 
          // Holds one FlightLogRepositoryImpl, fixed when this use case is first created.
          return (T) AppModule_ProvideObserveFlightLogsUseCaseFactory.provideObserveFlightLogsUseCase(singletonCImpl.flightLogRepositoryImpl());

          case 13: // com.elvitec.curo.flightlog.core.network.IdentityApi 
          return (T) AppModule_ProvideIdentityApiFactory.provideIdentityApi(singletonCImpl.provideRetrofitProvider.get());

          case 14: // retrofit2.Retrofit 
          return (T) AppModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpProvider.get());

          case 15: // okhttp3.OkHttpClient 
          // Passes six dependencies to the OkHttp factory. Among them, the auth interceptor and
          // the auth repository both lead back to the same AuthSessionRepositoryImpl.
          return (T) AppModule_ProvideOkHttpFactory.provideOkHttp(singletonCImpl.provideBackendApiKeyInterceptorProvider.get(), singletonCImpl.provideDjiHmacInterceptorProvider.get(), singletonCImpl.provideAuthInterceptorProvider.get(), singletonCImpl.sessionTokenStoreProvider.get(), singletonCImpl.oAuthTokenRefresherProvider.get(), singletonCImpl.authSessionRepositoryImplProvider.get());

          case 16: // com.elvitec.curo.flightlog.core.network.BackendApiKeyInterceptor 
          return (T) AppModule_ProvideBackendApiKeyInterceptorFactory.provideBackendApiKeyInterceptor();

          case 17: // com.elvitec.curo.flightlog.core.network.DjiHmacInterceptor 
          return (T) AppModule_ProvideDjiHmacInterceptorFactory.provideDjiHmacInterceptor(singletonCImpl.firebaseRemoteConfigProvider.get());

          case 18: // com.elvitec.curo.flightlog.core.network.AuthInterceptor 
          return (T) AppModule_ProvideAuthInterceptorFactory.provideAuthInterceptor(singletonCImpl.provideAuthTokenProvider.get());

          case 19: // com.elvitec.curo.flightlog.core.common.AuthTokenProvider 
          return (T) AppModule_ProvideAuthTokenProviderFactory.provideAuthTokenProvider(singletonCImpl.authSessionRepositoryImplProvider.get());

          case 20: // com.elvitec.curo.flightlog.infrastructure.auth.AuthSessionRepositoryImpl 
          // Needs a new AccountSessionCommands. Because this case runs once, the repository keeps
          // that single command object for its lifetime.
          return (T) new AuthSessionRepositoryImpl(singletonCImpl.sessionTokenStoreProvider.get(), singletonCImpl.oAuthTokenRefresherProvider.get(), singletonCImpl.sessionExpiredNotifierProvider.get(), singletonCImpl.internetConnectivityAdapterProvider.get(), singletonCImpl.accountSessionCommands());

          case 21: // com.elvitec.curo.flightlog.infrastructure.auth.OAuthTokenRefresher 
          // Both OAuthTokenRefresher and PilotUploadTokenProviderImpl use the same cached token
          // store and pilot token directory.
          return (T) new OAuthTokenRefresher(singletonCImpl.sessionTokenStoreProvider.get(), singletonCImpl.pilotTokenDirectoryImplProvider.get(), singletonCImpl.firebaseRemoteConfigProvider.get());

          case 22: // com.elvitec.curo.flightlog.infrastructure.auth.PilotTokenDirectoryImpl 
          return (T) new PilotTokenDirectoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.elvitec.curo.flightlog.infrastructure.auth.SessionExpiredNotifier 
          return (T) new SessionExpiredNotifier();

          case 24: // com.elvitec.curo.flightlog.infrastructure.session.InternetConnectivityAdapter 
          return (T) new InternetConnectivityAdapter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // com.elvitec.curo.flightlog.infrastructure.auth.SessionCredentialSlot 
          return (T) new SessionCredentialSlot(singletonCImpl.sessionTokenStoreProvider.get());

          case 26: // com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint 
          return (T) AppModule_ProvideOidcSessionEmailHintFactory.provideOidcSessionEmailHint(singletonCImpl.sessionTokenStoreProvider.get());

          case 27: // com.elvitec.curo.flightlog.infrastructure.auth.PilotOAuthTokenBinderImpl 
          return (T) new PilotOAuthTokenBinderImpl(singletonCImpl.sessionTokenStoreProvider.get(), singletonCImpl.pilotTokenDirectoryImplProvider.get());

          case 28: // com.elvitec.curo.flightlog.infrastructure.flightlog.FlightLogParseCacheRepositoryImpl 
          // Receives the application Context, a fresh flight log repository and the cached DJI
          // parser.
          return (T) new FlightLogParseCacheRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.flightLogRepositoryImpl(), singletonCImpl.provideParseDjiFlightLogToFramesJsonProvider.get());

          case 29: // com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson 
          // The parser combines the native bridge with the keychain store, both cached, so parsing
          // and key lookup share one instance of each.
          return (T) AppModule_ProvideParseDjiFlightLogToFramesJsonFactory.provideParseDjiFlightLogToFramesJson(singletonCImpl.djiFlightLogNativeBridgeImplProvider.get(), singletonCImpl.djiFlightLogKeychainStoreImplProvider.get());

          case 30: // com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge.DjiFlightLogNativeBridgeImpl 
          return (T) new DjiFlightLogNativeBridgeImpl();

          case 31: // com.elvitec.curo.flightlog.data.flightlog.dji.DjiFlightLogKeychainStoreImpl 
          return (T) new DjiFlightLogKeychainStoreImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // com.elvitec.curo.flightlog.domain.mission.BuildFlightLogDetailSnapshotFromFramesJson 
          // The snapshot builder and the upload use case (id 38) share one cached point extractor
          // (id 33).
          return (T) AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory.provideBuildFlightLogDetailSnapshotFromFramesJson(singletonCImpl.provideExtractFlightPathPointsFromFramesJsonProvider.get());

          case 33: // com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson 
          return (T) AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory.provideExtractFlightPathPointsFromFramesJson();

          case 34: // com.elvitec.curo.flightlog.domain.mission.EnrichFlightPathWithTerrainElevationUseCase 
          return (T) AppModule_ProvideEnrichFlightPathWithTerrainElevationUseCaseFactory.provideEnrichFlightPathWithTerrainElevationUseCase(singletonCImpl.mapboxTerrainRgbElevationRepositoryProvider.get());

          case 35: // com.elvitec.curo.flightlog.data.mapbox.MapboxTerrainRgbElevationRepository 
          return (T) new MapboxTerrainRgbElevationRepository(singletonCImpl.provideMapboxOkHttpClientProvider.get(), singletonCImpl.provideMapboxAccessTokenProvider.get());

          case 36: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideMapboxOkHttpClientFactory.provideMapboxOkHttpClient();

          case 37: // java.lang.String 
          return (T) AppModule_ProvideMapboxAccessTokenFactory.provideMapboxAccessToken();

          case 38: // com.elvitec.curo.flightlog.domain.flightpath.GenerateAndUploadFlightPathCzmlKmlUseCase 
          // Calls convertFlightPathPointsToHaeUseCase only here. Because this case runs once, that
          // conversion use case and its elevation repository are effectively single for the graph.
          return (T) AppModule_ProvideGenerateAndUploadBundledFlightPathCzmlKmlUseCaseFactory.provideGenerateAndUploadBundledFlightPathCzmlKmlUseCase(singletonCImpl.provideExtractFlightPathPointsFromFramesJsonProvider.get(), singletonCImpl.convertFlightPathPointsToHaeUseCase(), singletonCImpl.provideCreateCzmlPathProvider.get(), singletonCImpl.provideCreateKmlPathProvider.get());

          case 39: // com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson 
          return (T) AppModule_ProvideExtractHomeLocationFromFramesJsonFactory.provideExtractHomeLocationFromFramesJson();

          case 40: // com.elvitec.curo.flightlog.data.elevation.FlightLogEllipsoidHeightRepository 
          return (T) new FlightLogEllipsoidHeightRepository(singletonCImpl.provideElevationApiProvider.get());

          case 41: // com.elvitec.curo.flightlog.core.network.ElevationApi 
          return (T) AppModule_ProvideElevationApiFactory.provideElevationApi(singletonCImpl.provideFlightLogRetrofitProvider.get());

          case 42: // retrofit2.Retrofit 
          // Takes the derived base URL and the main OkHttpClient (id 15), not the Mapbox client.
          return (T) AppModule_ProvideFlightLogRetrofitFactory.provideFlightLogRetrofit(singletonCImpl.provideFlightLogApiBaseUrlProvider.get(), singletonCImpl.provideOkHttpProvider.get());

          case 43: // java.lang.String 
          // The base URL is computed from the sync URL (id 44), so both Strings come from one
          // source value.
          return (T) AppModule_ProvideFlightLogApiBaseUrlFactory.provideFlightLogApiBaseUrl(singletonCImpl.provideFlightLogSyncUrlProvider.get());

          case 44: // java.lang.String 
          return (T) AppModule_ProvideFlightLogSyncUrlFactory.provideFlightLogSyncUrl();

          case 45: // com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath 
          return (T) AppModule_ProvideCreateCzmlPathFactory.provideCreateCzmlPath();

          case 46: // com.elvitec.curo.flightlog.domain.dji.CreateKmlPath 
          return (T) AppModule_ProvideCreateKmlPathFactory.provideCreateKmlPath();

          case 47: // com.elvitec.curo.flightlog.infrastructure.flightlog.DecryptedFlightArtifactsGatewayImpl 
          return (T) new DecryptedFlightArtifactsGatewayImpl(singletonCImpl.s3DecryptedLogUploaderProvider.get(), singletonCImpl.uploadedDecryptedLogStoreProvider.get());

          case 48: // com.elvitec.curo.flightlog.infrastructure.s3.S3DecryptedLogUploader 
          return (T) new S3DecryptedLogUploader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.firebaseRemoteConfigProvider.get());

          case 49: // com.elvitec.curo.flightlog.infrastructure.s3.UploadedDecryptedLogStore 
          return (T) new UploadedDecryptedLogStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 50: // com.elvitec.curo.flightlog.data.flightlog.AppSyncFlightLogPosterImpl 
          return (T) new AppSyncFlightLogPosterImpl(singletonCImpl.flightLogsUploadServiceProvider.get());

          case 51: // com.elvitec.curo.flightlog.data.flightlog.FlightLogsUploadService 
          // Receives the API built on the main Retrofit and the raw sync URL (id 44), the same
          // String the base URL was derived from.
          return (T) new FlightLogsUploadService(singletonCImpl.provideFlightLogsApiProvider.get(), singletonCImpl.provideFlightLogSyncUrlProvider.get());

          case 52: // com.elvitec.curo.flightlog.core.network.FlightLogsApi 
          return (T) AppModule_ProvideFlightLogsApiFactory.provideFlightLogsApi(singletonCImpl.provideRetrofitProvider.get());

          case 53: // com.elvitec.curo.flightlog.infrastructure.device.AndroidAppSyncClientInfoProvider 
          return (T) new AndroidAppSyncClientInfoProvider();

          case 54: // com.elvitec.curo.flightlog.infrastructure.bridge.DashboardSyncBridge 
          return (T) new DashboardSyncBridge(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 55: // com.elvitec.curo.flightlog.infrastructure.auth.PilotUploadTokenProviderImpl 
          return (T) new PilotUploadTokenProviderImpl(singletonCImpl.pilotTokenDirectoryImplProvider.get(), singletonCImpl.oAuthTokenRefresherProvider.get(), singletonCImpl.sessionTokenStoreProvider.get());

          case 56: // com.elvitec.curo.flightlog.feature.dashboard.FlightLogBatchSyncCoordinator 
          // Created with no arguments; sharing comes only from the DoubleCheck wrapper around this
          // case.
          return (T) new FlightLogBatchSyncCoordinator();

          case 57: // com.elvitec.curo.flightlog.infrastructure.session.OfflineUnlockAdapter 
          return (T) new OfflineUnlockAdapter(singletonCImpl.sessionTokenStoreProvider.get());

          case 58: // com.elvitec.curo.flightlog.data.repo.ProjectRepositoryImpl 
          return (T) new ProjectRepositoryImpl(singletonCImpl.provideProjectsApiProvider.get());

          case 59: // com.elvitec.curo.flightlog.core.network.ProjectsApi 
          return (T) AppModule_ProvideProjectsApiFactory.provideProjectsApi(singletonCImpl.provideRetrofitProvider.get());

          case 60: // com.elvitec.curo.flightlog.infrastructure.project.SelectedProjectRepositoryImpl 
          return (T) new SelectedProjectRepositoryImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Any id not listed here means an initialize pass and this switch disagree, and get
          // fails immediately.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
