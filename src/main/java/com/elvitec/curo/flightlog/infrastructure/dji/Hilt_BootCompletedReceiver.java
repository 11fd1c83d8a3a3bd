/*
 * Injects the receiver's fields from the application's component before its subclass handles a
 * broadcast. onReceive calls inject first, and the volatile flag together with the lock make the
 * injection run only once, even when broadcasts arrive on several threads.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link BootCompletedReceiver}: injects it from the application's component on
 * the first broadcast.
 */
public abstract class Hilt_BootCompletedReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    // The unlocked read skips the lock once injection is done; the second check inside the lock
    // stops two threads that both saw false from injecting twice.
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((BootCompletedReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectBootCompletedReceiver(UnsafeCasts.<BootCompletedReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
