/*
 * Registers the worker's assisted factory in a Dagger map keyed by the worker's fully qualified
 * class name. The module is installed in the singleton component, so Hilt can look the factory up
 * by that key when creating workers.
 */
package com.elvitec.curo.flightlog.infrastructure.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
@InstallIn(SingletonComponent.class)
public interface FlightLogScanWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.elvitec.curo.flightlog.infrastructure.worker.FlightLogScanWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(FlightLogScanWorker_AssistedFactory factory);
}
