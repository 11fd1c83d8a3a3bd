/*
 * Builds AppUpdateViewModel instances from three providers, one for each constructor argument.
 * create wraps the providers once. Each later get call reads a value from every provider and hands
 * the three results to newInstance, which runs the constructor. newInstance can also be called
 * directly with ready objects, which skips the providers.
 */
package com.elvitec.curo.flightlog.feature.appupdate;

import com.elvitec.curo.flightlog.domain.usecase.CheckAppUpdateUseCase;
import com.elvitec.curo.flightlog.domain.usecase.GetMaintenanceNoticeUseCase;
import com.elvitec.curo.flightlog.infrastructure.appupdate.ApkUpdateManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * The three provider fields are set once and never reassigned, so one factory object can answer
 * every request for this view model.
 */
public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider;

  private final Provider<GetMaintenanceNoticeUseCase> getMaintenanceNoticeUseCaseProvider;

  private final Provider<ApkUpdateManager> apkUpdateManagerProvider;

  /**
   * Private, so create is the only way to obtain a factory; the providers are stored as given
   * without null checks, so a null provider only fails later inside get.
   */
  private AppUpdateViewModel_Factory(
      Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider,
      Provider<GetMaintenanceNoticeUseCase> getMaintenanceNoticeUseCaseProvider,
      Provider<ApkUpdateManager> apkUpdateManagerProvider) {
    this.checkAppUpdateUseCaseProvider = checkAppUpdateUseCaseProvider;
    this.getMaintenanceNoticeUseCaseProvider = getMaintenanceNoticeUseCaseProvider;
    this.apkUpdateManagerProvider = apkUpdateManagerProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    // Builds a new view model on every call, and Java evaluates the three provider reads left to
    // right before the constructor runs; if one of them throws, no view model is returned.
    return newInstance(checkAppUpdateUseCaseProvider.get(), getMaintenanceNoticeUseCaseProvider.get(), apkUpdateManagerProvider.get());
  }

  public static AppUpdateViewModel_Factory create(
      Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider,
      Provider<GetMaintenanceNoticeUseCase> getMaintenanceNoticeUseCaseProvider,
      Provider<ApkUpdateManager> apkUpdateManagerProvider) {
    return new AppUpdateViewModel_Factory(checkAppUpdateUseCaseProvider, getMaintenanceNoticeUseCaseProvider, apkUpdateManagerProvider);
  }

  /**
   * Get delegates here, so the constructor call lives in one place for both the provider path and
   * direct calls.
   */
  public static AppUpdateViewModel newInstance(CheckAppUpdateUseCase checkAppUpdateUseCase,
      GetMaintenanceNoticeUseCase getMaintenanceNoticeUseCase, ApkUpdateManager apkUpdateManager) {
    return new AppUpdateViewModel(checkAppUpdateUseCase, getMaintenanceNoticeUseCase, apkUpdateManager);
  }
}
