/*
 * Declares the hook that the injection container calls to fill the fields of a given
 * BootCompletedReceiver.
 */
package com.elvitec.curo.flightlog.infrastructure.dji;

public interface BootCompletedReceiver_GeneratedInjector {
  void injectBootCompletedReceiver(BootCompletedReceiver bootCompletedReceiver);
}
