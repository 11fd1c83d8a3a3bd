/*
 * Gives the Binds entry's MainViewModel class key as a fully qualified name string.
 */
package com.elvitec.curo.flightlog.feature.shell;

public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.shell.MainViewModel";
}
