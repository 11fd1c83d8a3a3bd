/*
 * Supplies ProjectRepositoryImpl instances built on the projects network API; get resolves the API
 * from the stored provider at each call and passes it to newInstance.
 */
package com.elvitec.curo.flightlog.data.repo;

import com.elvitec.curo.flightlog.core.network.ProjectsApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProjectRepositoryImpl_Factory implements Factory<ProjectRepositoryImpl> {
  private final Provider<ProjectsApi> projectsApiProvider;

  /**
   * Private so construction goes through create, which takes the provider.
   */
  private ProjectRepositoryImpl_Factory(Provider<ProjectsApi> projectsApiProvider) {
    this.projectsApiProvider = projectsApiProvider;
  }

  @Override
  public ProjectRepositoryImpl get() {
    return newInstance(projectsApiProvider.get());
  }

  public static ProjectRepositoryImpl_Factory create(Provider<ProjectsApi> projectsApiProvider) {
    return new ProjectRepositoryImpl_Factory(projectsApiProvider);
  }

  public static ProjectRepositoryImpl newInstance(ProjectsApi projectsApi) {
    return new ProjectRepositoryImpl(projectsApi);
  }
}
