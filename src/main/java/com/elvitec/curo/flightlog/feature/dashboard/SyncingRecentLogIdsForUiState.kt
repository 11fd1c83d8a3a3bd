package com.elvitec.curo.flightlog.feature.dashboard

/** Logs with upload progress in flight count as syncing as well. */
internal fun syncingRecentLogIdsForUiState(
    syncingIds: Set<String>,
    activeProgress: Map<String, Float>
): Set<String> = syncingIds + activeProgress.keys
