/*
 * Declares the Dagger assisted factory through which Hilt's WorkManager integration creates
 * FlightLogScanWorker instances.
 */
package com.elvitec.curo.flightlog.infrastructure.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FlightLogScanWorker_AssistedFactory extends WorkerAssistedFactory<FlightLogScanWorker> {
}
