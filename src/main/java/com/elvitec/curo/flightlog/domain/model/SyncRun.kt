/*
 * Describes one sync run and its per-file items; each counter is recomputed from items on every
 * read.
 */
package com.elvitec.curo.flightlog.domain.model

data class SyncRun(
    val id: Long,
    val startedAtEpochMs: Long,
    val finishedAtEpochMs: Long?,
    val trigger: SyncRunTrigger,
    val items: List<SyncRunItem>
) {
    /**
     * Each counter tallies one outcome, and all four sum to items.size; outcomes SUCCESS, FAILED,
     * SUCCESS give syncedCount 2 and failedCount 1.
     */
    val syncedCount: Int
        get() = items.count { it.outcome == SyncRunItemOutcome.SUCCESS }
    val alreadySyncedCount: Int
        get() = items.count { it.outcome == SyncRunItemOutcome.ALREADY_SYNCED }
    val failedCount: Int
        get() = items.count { it.outcome == SyncRunItemOutcome.FAILED }
    val skippedNoGpsCount: Int
        get() = items.count { it.outcome == SyncRunItemOutcome.SKIPPED_NO_GPS }
}
