/*
 * Exposes ExtractHomeLocationFromFramesJson, built by AppModule.INSTANCE with no dependencies,
 * through one lazily created factory object.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideExtractHomeLocationFromFramesJsonFactory implements Factory<ExtractHomeLocationFromFramesJson> {
  @Override
  public ExtractHomeLocationFromFramesJson get() {
    return provideExtractHomeLocationFromFramesJson();
  }

  public static AppModule_ProvideExtractHomeLocationFromFramesJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ExtractHomeLocationFromFramesJson provideExtractHomeLocationFromFramesJson() {
    // A null return from the module stops injection with a NullPointerException instead of passing
    // null to the code that requested the extractor.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideExtractHomeLocationFromFramesJson());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideExtractHomeLocationFromFramesJsonFactory INSTANCE = new AppModule_ProvideExtractHomeLocationFromFramesJsonFactory();
  }
}
