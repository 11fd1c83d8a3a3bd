/*
 * Seven sync-state choices: All, Synced, NotSynced and four upload outcomes.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

enum class FlightLogSyncFilter {
    All,
    Synced,
    NotSynced,
    Queued,
    Uploading,
    Failed,
    Rejected,
}
