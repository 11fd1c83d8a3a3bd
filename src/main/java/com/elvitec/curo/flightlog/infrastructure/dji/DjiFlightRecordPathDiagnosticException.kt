package com.elvitec.curo.flightlog.infrastructure.dji

/** Non-fatal report of where DJI flight records were (not) found on this device. */
class DjiFlightRecordPathDiagnosticException(message: String) : Exception(message)
