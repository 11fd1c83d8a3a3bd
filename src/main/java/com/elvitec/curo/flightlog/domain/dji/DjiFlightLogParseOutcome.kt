/*
 * Describes how parsing a DJI flight log ended: with frames as JSON, version and keychain details,
 * or as one of three stop cases, each holding its own detail.
 */
package com.elvitec.curo.flightlog.domain.dji

sealed class DjiFlightLogParseOutcome {
    data class Success(
        val framesJson: String,
        val detectedVersion: Int,
        val keychainSource: DjiFlightLogKeychainSource,
        val keychainFingerprint: String?,
    ) : DjiFlightLogParseOutcome()

    data class NeedsNetworkForKeychain(val logVersion: Int) : DjiFlightLogParseOutcome()

    data object NativeLibraryMissing : DjiFlightLogParseOutcome()

    data class Failure(val message: String) : DjiFlightLogParseOutcome()
}
