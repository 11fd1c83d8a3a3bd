/*
 * Registers SyncHistoryViewModel with Hilt's view model maps. BindsModule binds the concrete view
 * model into a map of ViewModel values, and KeyModule adds a boolean entry under the same lazy
 * class key, so both maps use one key for this view model.
 */
package com.elvitec.curo.flightlog.feature.synchistory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SyncHistoryViewModel_HiltModules {
  /**
   * The private constructor means the outer class is never instantiated; it only groups the two
   * nested modules.
   */
  private SyncHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SyncHistoryViewModel.class)
    public abstract ViewModel binds(SyncHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SyncHistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
