/*
 * Builds SelectedProjectRepositoryImpl objects for Dagger from a provided Context. create wraps
 * the provider once, and each later get call fetches the Context and passes it to newInstance,
 * which calls the constructor.
 */
package com.elvitec.curo.flightlog.infrastructure.project;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelectedProjectRepositoryImpl_Factory implements Factory<SelectedProjectRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private SelectedProjectRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SelectedProjectRepositoryImpl get() {
    // The Context is fetched at call time rather than stored, so each get call yields a new
    // repository.
    return newInstance(contextProvider.get());
  }

  public static SelectedProjectRepositoryImpl_Factory create(Provider<Context> contextProvider) {
    return new SelectedProjectRepositoryImpl_Factory(contextProvider);
  }

  public static SelectedProjectRepositoryImpl newInstance(Context context) {
    return new SelectedProjectRepositoryImpl(context);
  }
}
