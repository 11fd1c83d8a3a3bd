/*
 * Decides whether a record file has stopped being written. isWriteSettled answers yes or no, and
 * remainingSettleDelayMs gives how long to wait before checking again.
 */
package com.elvitec.curo.flightlog.domain.dji

/** A record counts as settled once it is non-empty and unmodified for [WRITE_SETTLE_MS]. */
object DjiFlightRecordSettle {
    const val WRITE_SETTLE_MS: Long = 10_000L

    fun remainingSettleDelayMs(
        lastModifiedEpochMs: Long,
        sizeBytes: Long,
        nowEpochMs: Long = System.currentTimeMillis(),
        settleMs: Long = WRITE_SETTLE_MS,
    ): Long {
        if (sizeBytes <= 0L) return settleMs
        val idleMs = nowEpochMs - lastModifiedEpochMs
        if (idleMs >= settleMs) return 0L
        // Never waits less than one second: a file modified 9.5 s ago with a 10 s settle time
        // gives 1000 ms, not 500. An empty file always waits the full settleMs.
        return (settleMs - idleMs).coerceAtLeast(1_000L)
    }

    fun isWriteSettled(
        lastModifiedEpochMs: Long,
        sizeBytes: Long,
        nowEpochMs: Long = System.currentTimeMillis(),
        settleMs: Long = WRITE_SETTLE_MS,
    ): Boolean =
        sizeBytes > 0L && nowEpochMs - lastModifiedEpochMs >= settleMs
}
