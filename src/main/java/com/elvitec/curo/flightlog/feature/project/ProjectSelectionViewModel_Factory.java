/*
 * Builds a ProjectSelectionViewModel from two providers. create stores the providers, and each get
 * call asks both for a value and passes the pair to newInstance, which calls the constructor.
 */
package com.elvitec.curo.flightlog.feature.project;

import com.elvitec.curo.flightlog.domain.repo.SelectedProjectRepository;
import com.elvitec.curo.flightlog.domain.usecase.FetchProjectsUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProjectSelectionViewModel_Factory implements Factory<ProjectSelectionViewModel> {
  private final Provider<FetchProjectsUseCase> fetchProjectsUseCaseProvider;

  private final Provider<SelectedProjectRepository> selectedProjectRepositoryProvider;

  /**
   * The constructor is private, so instances come only from create. It keeps the providers without
   * resolving them, so no dependency is fetched until get runs.
   */
  private ProjectSelectionViewModel_Factory(
      Provider<FetchProjectsUseCase> fetchProjectsUseCaseProvider,
      Provider<SelectedProjectRepository> selectedProjectRepositoryProvider) {
    this.fetchProjectsUseCaseProvider = fetchProjectsUseCaseProvider;
    this.selectedProjectRepositoryProvider = selectedProjectRepositoryProvider;
  }

  @Override
  public ProjectSelectionViewModel get() {
    // Resolves the fetch use case first and the repository second, matching the constructor's
    // argument order. Every call to get repeats both lookups.
    return newInstance(fetchProjectsUseCaseProvider.get(), selectedProjectRepositoryProvider.get());
  }

  public static ProjectSelectionViewModel_Factory create(
      Provider<FetchProjectsUseCase> fetchProjectsUseCaseProvider,
      Provider<SelectedProjectRepository> selectedProjectRepositoryProvider) {
    return new ProjectSelectionViewModel_Factory(fetchProjectsUseCaseProvider, selectedProjectRepositoryProvider);
  }

  public static ProjectSelectionViewModel newInstance(FetchProjectsUseCase fpuc,
      SelectedProjectRepository spr) {
    return new ProjectSelectionViewModel(fpuc, spr);
  }
}
