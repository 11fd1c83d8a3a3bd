/*
 * Exposes the KeyModule flag as a Factory of Boolean. get boxes the primitive result of provide,
 * and provide delegates to KeyModule.
 */
package com.elvitec.curo.flightlog.feature.project;

import dagger.internal.Factory;

public final class ProjectSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProjectSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the single stateless instance until create first touches it.
   */
  private static final class InstanceHolder {
    static final ProjectSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
