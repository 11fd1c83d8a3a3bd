/*
 * Holds the application's singleton component in an ApplicationComponentManager and injects
 * CuroFlightLogApp once, at the start of onCreate.
 */
package com.elvitec.curo.flightlog;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link CuroFlightLogApp}: builds the singleton component on first use and injects
 * the application before its own onCreate body runs.
 */
public abstract class Hilt_CuroFlightLogApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Guards against a second injection if hiltInternalInject is called again.
   */
  private boolean injected = false;

  /**
   * The supplier runs only when the component is first requested, with this application as the
   * context module's context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerCuroFlightLogApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_CuroFlightLogApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    // Casting this result to CuroFlightLogApp_GeneratedInjector works because SingletonC
    // implements it.
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before Application.onCreate, so the subclass's fields are set once its
    // super.onCreate() returns.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((CuroFlightLogApp_GeneratedInjector) generatedComponent()).injectCuroFlightLogApp(UnsafeCasts.<CuroFlightLogApp>unsafeCast(this));
    }
  }
}
