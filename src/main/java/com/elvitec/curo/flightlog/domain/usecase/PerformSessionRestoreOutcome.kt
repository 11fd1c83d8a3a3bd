/*
 * Pairs a session restore result with an optional message for the UI.
 */
package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.session.SessionRestoreResult

data class PerformSessionRestoreOutcome(
    val result: SessionRestoreResult,
    val identityErrorForUi: String? = null
)
