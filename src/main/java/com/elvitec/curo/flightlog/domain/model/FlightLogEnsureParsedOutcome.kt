package com.elvitec.curo.flightlog.domain.model

/**
 * Outcome of ensuring a flight log has a parsed local cache.
 */
sealed interface FlightLogEnsureParsedOutcome {
    data class Ready(val cache: ParsedFlightLogCache) : FlightLogEnsureParsedOutcome
    /**
     * Missing GPS is reported as its own outcome rather than as a failure, and it carries no
     * cache.
     */
    data class SkippedNoGps(val fileName: String) : FlightLogEnsureParsedOutcome
    /**
     * With no argument, the reason is Unknown.
     */
    data class NotAvailable(val reason: FailureReason = FailureReason.Unknown) : FlightLogEnsureParsedOutcome

    enum class FailureReason {
        Unknown,
        FileMissing,
        NativeLibraryMissing,
        NeedsNetworkForKeychain,
        ParseFailure,
    }
}
