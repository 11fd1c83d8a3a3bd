/*
 * Kinds of trigger that a SyncRun records for its start.
 */
package com.elvitec.curo.flightlog.domain.model

enum class SyncRunTrigger {
    USER,
    AUTO,
    SINGLE
}
