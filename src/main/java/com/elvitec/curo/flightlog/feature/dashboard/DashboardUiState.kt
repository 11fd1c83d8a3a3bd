/*
 * Holds one immutable snapshot of what the dashboard shows: sync time, status counts, recent logs,
 * and per-log sync, parse and upload progress.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

/**
 * Every field has a default, so DashboardUiState() is a blank state with null timestamps and
 * detail, zero counts, empty collections and false flags.
 */
data class DashboardUiState(
    val lastSyncedEpochMs: Long? = null,
    val lastSyncedFileCount: Int? = null,
    val flightsToday: Int = 0,
    val pendingUpload: Int = 0,
    val rejected: Int = 0,
    val synced: Int = 0,
    val recentLogs: List<RecentFlightLogUiItem> = emptyList(),
    val syncingRecentLogIds: Set<String> = emptySet(),
    val isReadingFlightFiles: Boolean = false,
    val parsedFlightLogIds: Set<String> = emptySet(),
    val flightLogDetail: FlightLogDetailUi? = null,
    val isBatchSyncing: Boolean = false,
    val batchSyncProgress: BatchSyncProgressUi? = null,
    val uploadProgressByLogId: Map<String, Float> = emptyMap(),
    val statsLastUpdatedEpochMs: Long? = null,
    val isRefreshingStats: Boolean = false,
    val hasDjiStorageAccess: Boolean = false
)
