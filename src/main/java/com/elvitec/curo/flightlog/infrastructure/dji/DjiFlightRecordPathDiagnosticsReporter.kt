package com.elvitec.curo.flightlog.infrastructure.dji

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Fire-and-forget wrapper so callers don't need to manage a coroutine scope.
 * The reporter runs on [Dispatchers.IO] under its own [SupervisorJob], so a
 * failing report does not cancel later ones.
 */
@Singleton
class DjiFlightRecordPathDiagnosticsReporter @Inject constructor(
    private val diagnostics: DjiFlightRecordPathDiagnostics,
) {
    /**
     * This scope is never cancelled. It lives as long as this singleton, so a report can still run
     * after its caller has gone away.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Launches a diagnostics report for [reason] and returns immediately.
     */
    fun reportAsync(reason: String) {
        scope.launch {
            diagnostics.report(reason)
        }
    }
}
