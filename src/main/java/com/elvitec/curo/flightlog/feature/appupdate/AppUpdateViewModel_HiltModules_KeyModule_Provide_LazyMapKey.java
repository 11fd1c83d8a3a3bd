/*
 * Holds the class name used as KeyModule's lazy map key, and keepFieldType keeps that class
 * referenced.
 */
package com.elvitec.curo.flightlog.feature.appupdate;

public final class AppUpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppUpdateViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.appupdate.AppUpdateViewModel";
}
