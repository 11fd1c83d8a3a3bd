package com.elvitec.curo.flightlog;

/**
 * Fills CuroFlightLogApp's injected fields; the singleton component implements it.
 */
public interface CuroFlightLogApp_GeneratedInjector {
  void injectCuroFlightLogApp(CuroFlightLogApp curoFlightLogApp);
}
