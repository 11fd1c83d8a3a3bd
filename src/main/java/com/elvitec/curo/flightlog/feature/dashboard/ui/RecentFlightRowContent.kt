/*
 * Builds the index-based item lambda for a lazy list whose entries are rows of already grouped
 * flights. Each index renders one Row of RecentFlightCollectionCards spaced 10.dp apart. The
 * per-card loading flags and bound callbacks are worked out the same way as in the single-column
 * item content, so both layouts show the same sync and details state for a flight.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

fun recentFlightRowContent(
    items: List<List<RecentFlightLogUiItem>>,
    uploadProgressByLogId: Map<String, Float>,
    syncingRecentLogIds: Set<String>,
    isOnline: Boolean,
    parsedFlightLogIds: Set<String>,
    onOpenFlightLogDetail: (RecentFlightLogUiItem) -> Unit,
    onSyncRecentFlight: (RecentFlightLogUiItem) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val rowItems = items[index]
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every card gets weight 1f, so the cards in a row share the width equally. Each card's
        // callbacks capture its own flight.
        rowItems.forEach { item ->
            RecentFlightCollectionCard(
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
                onSyncRecentFlight = { onSyncRecentFlight(item) },
                modifier = Modifier.weight(1f)
            )
        }
        // Pad short rows so every card keeps half the row width
        repeat(2 - rowItems.size) {
            // A spacer has the same weight as a card. A one-card row therefore gets one spacer,
            // and the card takes half the width left after spacing. An empty row gets two spacers.
            // For rows of two or more, repeat gets zero or a negative count and adds nothing, so a
            // three-card row splits into thirds.
            Spacer(Modifier.weight(1f))
        }
    }
}
