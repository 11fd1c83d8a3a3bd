/*
 * Pairs a log's list item with its parsed cache once parsing is ready, for upload or a later
 * retry.
 */
package com.elvitec.curo.flightlog.feature.dashboard

import com.elvitec.curo.flightlog.domain.model.ParsedFlightLogCache
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem

internal data class ParsedSyncReady(
    val item: RecentFlightLogUiItem,
    val cached: ParsedFlightLogCache,
)
