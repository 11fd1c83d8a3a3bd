/*
 * Creates a ParseDjiFlightLogToFramesJson from a DjiFlightLogNativeBridge and a
 * DjiFlightLogKeychainStore by passing both to AppModule's provideParseDjiFlightLogToFramesJson.
 * The two providers are held from create onward. They are resolved only inside get, native bridge
 * first and then store.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogKeychainStore;
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogNativeBridge;
import com.elvitec.curo.flightlog.domain.dji.ParseDjiFlightLogToFramesJson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideParseDjiFlightLogToFramesJsonFactory implements Factory<ParseDjiFlightLogToFramesJson> {
  private final Provider<DjiFlightLogNativeBridge> nativeProvider;

  private final Provider<DjiFlightLogKeychainStore> storeProvider;

  private AppModule_ProvideParseDjiFlightLogToFramesJsonFactory(
      Provider<DjiFlightLogNativeBridge> nativeProvider,
      Provider<DjiFlightLogKeychainStore> storeProvider) {
    this.nativeProvider = nativeProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public ParseDjiFlightLogToFramesJson get() {
    // Each call resolves both providers and runs the module method again. Nothing is cached, so
    // reuse of the parser depends on the providers and the module, not on this class.
    return provideParseDjiFlightLogToFramesJson(nativeProvider.get(), storeProvider.get());
  }

  public static AppModule_ProvideParseDjiFlightLogToFramesJsonFactory create(
      Provider<DjiFlightLogNativeBridge> nativeProvider,
      Provider<DjiFlightLogKeychainStore> storeProvider) {
    return new AppModule_ProvideParseDjiFlightLogToFramesJsonFactory(nativeProvider, storeProvider);
  }

  public static ParseDjiFlightLogToFramesJson provideParseDjiFlightLogToFramesJson(
      DjiFlightLogNativeBridge nativeBridge, DjiFlightLogKeychainStore store) {
    // The static form lets a caller that already holds the bridge and store skip the providers; a
    // null from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideParseDjiFlightLogToFramesJson(nativeBridge, store));
  }
}
