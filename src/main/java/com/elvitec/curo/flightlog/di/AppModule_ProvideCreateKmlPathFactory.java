/*
 * Supplies CreateKmlPath, which takes no dependencies, from AppModule.INSTANCE through one shared
 * factory object.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.CreateKmlPath;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideCreateKmlPathFactory implements Factory<CreateKmlPath> {
  @Override
  public CreateKmlPath get() {
    return provideCreateKmlPath();
  }

  public static AppModule_ProvideCreateKmlPathFactory create() {
    // Returns the holder's single instance; no new factory is built per request, since it keeps no
    // state of its own.
    return InstanceHolder.INSTANCE;
  }

  public static CreateKmlPath provideCreateKmlPath() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCreateKmlPath());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideCreateKmlPathFactory INSTANCE = new AppModule_ProvideCreateKmlPathFactory();
  }
}
