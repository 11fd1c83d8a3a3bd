/*
 * Supplies ExtractFlightPathPointsFromFramesJson, which needs no inputs, from AppModule.INSTANCE
 * through a single shared factory.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory implements Factory<ExtractFlightPathPointsFromFramesJson> {
  @Override
  public ExtractFlightPathPointsFromFramesJson get() {
    // Delegates to the static method so the null check applies on this path too.
    return provideExtractFlightPathPointsFromFramesJson();
  }

  public static AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory create() {
    // Returns the holder's instance, built once when InstanceHolder is first loaded; the JVM runs
    // that initialization only once even if two threads call create() together.
    return InstanceHolder.INSTANCE;
  }

  public static ExtractFlightPathPointsFromFramesJson provideExtractFlightPathPointsFromFramesJson(
      ) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideExtractFlightPathPointsFromFramesJson());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory INSTANCE = new AppModule_ProvideExtractFlightPathPointsFromFramesJsonFactory();
  }
}
