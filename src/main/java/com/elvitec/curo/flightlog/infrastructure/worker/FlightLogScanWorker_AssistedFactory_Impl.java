/*
 * Implements the worker's assisted factory by forwarding the per-call Context and WorkerParameters
 * to FlightLogScanWorker_Factory, which adds the injected dependencies. Both static methods wrap
 * one new instance in an InstanceFactory. They differ only in whether the returned Provider is the
 * javax.inject type or Dagger's own.
 */
package com.elvitec.curo.flightlog.infrastructure.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class FlightLogScanWorker_AssistedFactory_Impl implements FlightLogScanWorker_AssistedFactory {
  private final FlightLogScanWorker_Factory delegateFactory;

  FlightLogScanWorker_AssistedFactory_Impl(FlightLogScanWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public FlightLogScanWorker create(Context context, WorkerParameters parameters) {
    // The caller supplies the Context and parameters for each call, and the delegate resolves the
    // remaining four dependencies.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<FlightLogScanWorker_AssistedFactory> create(
      FlightLogScanWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FlightLogScanWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<FlightLogScanWorker_AssistedFactory> createFactoryProvider(
      FlightLogScanWorker_Factory delegateFactory) {
    return InstanceFactory.create(new FlightLogScanWorker_AssistedFactory_Impl(delegateFactory));
  }
}
