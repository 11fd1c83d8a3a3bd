/*
 * Wires BuildFlightLogDetailSnapshotFromFramesJson to the ExtractFlightPathPointsFromFramesJson it
 * depends on: get() resolves the extractor from its provider and passes it to AppModule.INSTANCE,
 * which returns the snapshot builder. The static provide method can also be called directly with
 * an extractor already in hand, bypassing the provider while keeping the same null check.
 */
package com.elvitec.curo.flightlog.di;

import com.elvitec.curo.flightlog.domain.dji.ExtractFlightPathPointsFromFramesJson;
import com.elvitec.curo.flightlog.domain.mission.BuildFlightLogDetailSnapshotFromFramesJson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory implements Factory<BuildFlightLogDetailSnapshotFromFramesJson> {
  /**
   * Held as a provider rather than an instance, so the extractor is looked up only when get()
   * runs, not when the factory is created.
   */
  private final Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider;

  private AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory(
      Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider) {
    this.extractFlightPathPointsFromFramesJsonProvider = extractFlightPathPointsFromFramesJsonProvider;
  }

  @Override
  public BuildFlightLogDetailSnapshotFromFramesJson get() {
    return provideBuildFlightLogDetailSnapshotFromFramesJson(extractFlightPathPointsFromFramesJsonProvider.get());
  }

  public static AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory create(
      Provider<ExtractFlightPathPointsFromFramesJson> extractFlightPathPointsFromFramesJsonProvider) {
    return new AppModule_ProvideBuildFlightLogDetailSnapshotFromFramesJsonFactory(extractFlightPathPointsFromFramesJsonProvider);
  }

  public static BuildFlightLogDetailSnapshotFromFramesJson provideBuildFlightLogDetailSnapshotFromFramesJson(
      ExtractFlightPathPointsFromFramesJson extractFlightPathPointsFromFramesJson) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBuildFlightLogDetailSnapshotFromFramesJson(extractFlightPathPointsFromFramesJson));
  }
}
