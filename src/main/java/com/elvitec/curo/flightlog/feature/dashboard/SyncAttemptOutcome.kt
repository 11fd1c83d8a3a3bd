package com.elvitec.curo.flightlog.feature.dashboard

/** Result of uploading one flight log, retries included. */
internal sealed interface SyncAttemptOutcome {
    /** The backend accepted the flight. */
    data object Success : SyncAttemptOutcome

    /** The backend already held the flight. */
    data object AlreadySynced : SyncAttemptOutcome

    /** The upload failed; [message] is shown to the user and stored with the log. */
    data class Failure(val message: String) : SyncAttemptOutcome
}
