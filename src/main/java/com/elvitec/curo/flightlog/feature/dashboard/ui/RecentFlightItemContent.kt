/*
 * Builds the index-based item lambda for a single-column lazy list of recent flights. Each index
 * looks up its flight and renders a RecentFlightListRow. Loading flags come from id-keyed
 * progress, syncing and parsed collections, and each callback is bound to that row's flight.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

/**
 * The index must lie within items, or the lookup throws. A flight counts as syncing if its id has
 * an entry in uploadProgressByLogId or is in syncingRecentLogIds. For example, an id found only in
 * syncingRecentLogIds gives a loading row with a null progress value. Details show as loading only
 * when online and the id is in parsedFlightLogIds.
 */
fun recentFlightItemContent(
    items: List<RecentFlightLogUiItem>,
    uploadProgressByLogId: Map<String, Float>,
    syncingRecentLogIds: Set<String>,
    isOnline: Boolean,
    parsedFlightLogIds: Set<String>,
    onOpenFlightLogDetail: (RecentFlightLogUiItem) -> Unit,
    onSyncRecentFlight: (RecentFlightLogUiItem) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    RecentFlightListRow(
        filePath = item.filePath,
        startAtEpochMs = item.startAtEpochMs,
        detectedAtEpochMs = item.detectedAtEpochMs,
        thumbnailPath = item.thumbnailPath,
        status = item.status,
        syncError = item.syncErrorMessage,
        assignedPilotName = item.assignedPilotName,
        durationSeconds = item.durationSeconds,
        droneLabel = item.droneName,
        droneSerial = item.droneSerial,
        syncProgressLoading = uploadProgressByLogId.containsKey(item.id) ||
            item.id in syncingRecentLogIds,
        syncProgressValue = uploadProgressByLogId[item.id],
        detailsLoading = isOnline && item.id in parsedFlightLogIds,
        onOpenFlightLogDetail = { onOpenFlightLogDetail(item) },
        onSyncRecentFlight = { onSyncRecentFlight(item) }
    )
}
