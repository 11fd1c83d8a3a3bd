package com.elvitec.curo.flightlog.domain.dji

/**
 * Callers can branch exhaustively on these four outcomes without an else branch.
 */
sealed class DjiFlightLogParseOutcome {
    data class Success(
        val framesJson: String,
        val logFormatVersion: Int,
        val keychainSource: DjiFlightLogKeychainSource,
        val cacheFingerprint: String?,
    ) : DjiFlightLogParseOutcome()

    data class NeedsNetworkForKeychain(val logVersion: Int) : DjiFlightLogParseOutcome()

    data object NativeLibraryMissing : DjiFlightLogParseOutcome()

    data class Failure(val message: String) : DjiFlightLogParseOutcome()
}
