/*
 * Results a file can have in a sync run; SyncRun counts each one separately.
 */
package com.elvitec.curo.flightlog.domain.model

enum class SyncRunItemOutcome {
    SUCCESS,
    ALREADY_SYNCED,
    FAILED,
    SKIPPED_NO_GPS
}
