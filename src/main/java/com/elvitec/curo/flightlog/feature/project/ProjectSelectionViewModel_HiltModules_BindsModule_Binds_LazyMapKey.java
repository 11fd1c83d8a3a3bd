/*
 * Pairs the Binds map entry's class key with that class's fully qualified name as a string.
 */
package com.elvitec.curo.flightlog.feature.project;

public final class ProjectSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ProjectSelectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel";
}
