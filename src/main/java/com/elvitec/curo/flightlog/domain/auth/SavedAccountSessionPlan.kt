/*
 * Outcome of preparing a saved account: a usable subject and token record, or failure.
 */
package com.elvitec.curo.flightlog.domain.auth

sealed class SavedAccountSessionPlan {
    data class Ready(
        val subjectId: String,
        val record: PilotTokenRecord,
    ) : SavedAccountSessionPlan()

    data object RefreshFailed : SavedAccountSessionPlan()
}
