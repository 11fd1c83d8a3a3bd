/*
 * Declares the single entry point that injects fields into a MainActivity.
 */
package com.elvitec.curo.flightlog.feature.shell;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
