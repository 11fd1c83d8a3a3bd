/*
 * Produces SessionExpiredNotifier instances, which take no dependencies. Because the factory holds
 * no state, create() always returns one shared factory from a lazily initialized holder class.
 * get() still constructs a new notifier on every call.
 */
package com.elvitec.curo.flightlog.infrastructure.auth;

import dagger.internal.Factory;

public final class SessionExpiredNotifier_Factory implements Factory<SessionExpiredNotifier> {
  @Override
  public SessionExpiredNotifier get() {
    return newInstance();
  }

  public static SessionExpiredNotifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionExpiredNotifier newInstance() {
    return new SessionExpiredNotifier();
  }

  private static final class InstanceHolder {
    static final SessionExpiredNotifier_Factory INSTANCE = new SessionExpiredNotifier_Factory();
  }
}
