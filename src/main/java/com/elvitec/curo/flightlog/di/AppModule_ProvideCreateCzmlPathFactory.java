/*
 * Supplies CreateCzmlPath from AppModule.INSTANCE without any inputs, through a single lazily
 * created factory.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.CreateCzmlPath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCreateCzmlPathFactory implements Factory<CreateCzmlPath> {
  @Override
  public CreateCzmlPath get() {
    return provideCreateCzmlPath();
  }

  public static AppModule_ProvideCreateCzmlPathFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CreateCzmlPath provideCreateCzmlPath() {
    // Each call asks the module again; whether the same CreateCzmlPath object comes back depends
    // on AppModule, not on this factory.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCreateCzmlPath());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideCreateCzmlPathFactory INSTANCE = new AppModule_ProvideCreateCzmlPathFactory();
  }
}
