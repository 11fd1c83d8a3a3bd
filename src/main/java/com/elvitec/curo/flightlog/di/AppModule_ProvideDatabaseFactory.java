/*
 * Provides the CuroDatabase binding by handing an Android Context, resolved from the injected
 * provider, to AppModule.INSTANCE.provideDatabase.
 */
package com.elvitec.curo.flightlog.di;

import android.content.Context;

import com.elvitec.curo.flightlog.core.database.CuroDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideDatabaseFactory implements Factory<CuroDatabase> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CuroDatabase get() {
    // A fresh context lookup and module call happen on every get(); this factory does no caching,
    // so any reuse of one database instance must come from outside this class.
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static CuroDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
