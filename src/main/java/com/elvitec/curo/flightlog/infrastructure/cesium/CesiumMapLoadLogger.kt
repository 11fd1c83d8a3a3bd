/*
 * Writes timing logs for Cesium map loads, grouped by contentKey. sessionStart records a start
 * time in a map. phase, jsPhase and progress log the time elapsed since that start. sessionEnd
 * logs the total and removes the entry.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import timber.log.Timber

/** Timing diagnostics for Cesium map loading — logcat tag [CesiumMapLoad]. */
object CesiumMapLoadLogger {
    private const val TAG = "CesiumMapLoad"
    /**
     * Holds one start time per contentKey, and a new sessionStart for the same key resets it.
     */
    private val sessionStartMs = mutableMapOf<String, Long>()

    fun sessionStart(contentKey: String) {
        sessionStartMs[contentKey] = System.currentTimeMillis()
        Timber.tag(TAG).i("session_start contentKey=%s", contentKey)
    }

    fun sessionEnd(contentKey: String) {
        val elapsed = elapsedMs(contentKey)
        // After removal, later logs for this key report -1 until sessionStart is called again.
        sessionStartMs.remove(contentKey)
        Timber.tag(TAG).i("session_end contentKey=%s totalMs=%d", contentKey, elapsed)
    }

    fun phase(contentKey: String, phase: String, detail: String = "") {
        val elapsed = elapsedMs(contentKey)
        Timber.tag(TAG).i(
            "phase=%s elapsedMs=%d contentKey=%s %s",
            phase,
            elapsed,
            contentKey,
            detail,
        )
    }

    fun jsPhase(contentKey: String, message: String) {
        val elapsed = elapsedMs(contentKey)
        Timber.tag(TAG).i("js elapsedMs=%d contentKey=%s %s", elapsed, contentKey, message)
    }

    fun progress(contentKey: String, progress: Float, source: String) {
        Timber.tag(TAG).d(
            "progress=%.2f source=%s elapsedMs=%d contentKey=%s",
            progress,
            source,
            elapsedMs(contentKey),
            contentKey,
        )
    }

    private fun elapsedMs(contentKey: String): Long {
        // Returns -1 when no session was started, for example a phase logged before sessionStart.
        val start = sessionStartMs[contentKey] ?: return -1L
        return System.currentTimeMillis() - start
    }
}
