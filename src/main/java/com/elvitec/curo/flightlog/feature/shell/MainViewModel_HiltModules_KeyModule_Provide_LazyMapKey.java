/*
 * Gives the same MainViewModel name string for the KeyModule boolean entry.
 */
package com.elvitec.curo.flightlog.feature.shell;

public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.shell.MainViewModel";
}
