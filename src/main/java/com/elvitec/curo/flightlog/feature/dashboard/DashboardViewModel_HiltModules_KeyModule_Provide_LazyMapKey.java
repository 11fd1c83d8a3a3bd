/*
 * Holds the class name for KeyModule's lazy key, and the typed field keeps the class referenced.
 */
package com.elvitec.curo.flightlog.feature.dashboard;

public final class DashboardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.dashboard.DashboardViewModel";
}
