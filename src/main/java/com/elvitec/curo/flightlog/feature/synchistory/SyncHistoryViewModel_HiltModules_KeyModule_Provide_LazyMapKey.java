package com.elvitec.curo.flightlog.feature.synchistory;

public final class SyncHistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must match SyncHistoryViewModel's fully qualified name, or the key stops matching.
   */
  public static String lazyClassKeyName = "com.elvitec.curo.flightlog.feature.synchistory.SyncHistoryViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static SyncHistoryViewModel keepFieldType;
}
