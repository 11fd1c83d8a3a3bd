/*
 * Groups five dashboard state values in one immutable holder that is compared and copied by value.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.infrastructure.bridge.LastFlightLogSyncInfo

/**
 * Null detail or sync info means no value is held; the three flags are never null.
 */
internal data class DashboardUiStatePartialB(
    val flightLogDetail: FlightLogDetailUi?,
    val lastSyncInfo: LastFlightLogSyncInfo?,
    val batchSyncing: Boolean,
    val hasDjiStorageAccess: Boolean,
    val isImportingMetadata: Boolean,
)
