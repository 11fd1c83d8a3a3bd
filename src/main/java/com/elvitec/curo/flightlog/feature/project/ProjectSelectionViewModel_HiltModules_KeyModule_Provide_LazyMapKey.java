/*
 * Names the same class key for the KeyModule boolean entry, with the string matching the one used
 * for the Binds entry.
 */
package com.elvitec.curo.flightlog.feature.project;

public final class ProjectSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ProjectSelectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.project.ProjectSelectionViewModel";
}
