/*
 * Registers ProjectSelectionViewModel in two class-keyed maps. One maps its key to the instance,
 * typed as ViewModel, and the other maps the same key to true.
 */
package com.elvitec.curo.flightlog.feature.project;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProjectSelectionViewModel_HiltModules {
  private ProjectSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProjectSelectionViewModel.class)
    public abstract ViewModel binds(ProjectSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectSelectionViewModel.class)
    public static boolean provide() {
      // The value is a constant, so only the presence of this class key in the boolean map carries
      // information.
      return true;
    }
  }
}
