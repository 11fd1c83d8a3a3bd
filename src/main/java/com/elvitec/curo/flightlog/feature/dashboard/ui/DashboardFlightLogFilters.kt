/*
 * Filters the dashboard's recent flight logs by free-text search, sync status, date window and
 * assigned pilot, and manages the filter values behind those choices. filterRecentFlights keeps an
 * item only when all four private predicates accept it, checked in order with short-circuiting &&.
 * The time zone and today's date are read once per call, so every item is judged against the same
 * day. parseFlightLogSyncFilter restores a filter from its stored name, and
 * toggleFlightLogSyncFilter lets a second tap on the selected filter clear it.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import com.elvitec.curo.flightlog.domain.model.FlightLogStatus
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/** True when a non-default filter is active. */
fun isFlightLogFilterActive(
    syncFilter: FlightLogSyncFilter,
    dateFilter: FlightLogDateFilter,
    pilotFilter: FlightLogPilotFilter,
): Boolean =
    syncFilter != FlightLogSyncFilter.All ||
        dateFilter != FlightLogDateFilter.All ||
        pilotFilter != FlightLogPilotFilter.ShowAll

/**
 * Tapping the filter that is already selected resets to All; any other tap switches to the tapped
 * value. For example, current Queued and tapped Queued gives All, while current Queued and tapped
 * Failed gives Failed.
 */
fun toggleFlightLogSyncFilter(
    current: FlightLogSyncFilter,
    tapped: FlightLogSyncFilter,
): FlightLogSyncFilter =
    if (current == tapped) FlightLogSyncFilter.All else tapped

/** Maps the legacy "NoGps" value to [FlightLogSyncFilter.Rejected]; unknown values fall back to All. */
fun parseFlightLogSyncFilter(raw: String): FlightLogSyncFilter {
    if (raw == "NoGps") return FlightLogSyncFilter.Rejected
    // valueOf throws on a name that is not an exact, case-sensitive match, and runCatching turns
    // that into All, so "synced" yields All.
    return runCatching { FlightLogSyncFilter.valueOf(raw) }
        .getOrDefault(FlightLogSyncFilter.All)
}

fun filterRecentFlights(
    logs: List<RecentFlightLogUiItem>,
    searchQuery: String,
    syncFilter: FlightLogSyncFilter,
    dateFilter: FlightLogDateFilter,
    pilotFilter: FlightLogPilotFilter,
    currentUserId: String?,
    uploadProgressByLogId: Map<String, Float>,
): List<RecentFlightLogUiItem> {
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    return logs.filter { item ->
        matchesSearch(item, searchQuery) &&
            matchesSyncFilter(item, syncFilter, uploadProgressByLogId) &&
            matchesDateFilter(item, dateFilter, today, zone) &&
            matchesPilotFilter(item, pilotFilter, currentUserId)
    }
}

private fun matchesSearch(item: RecentFlightLogUiItem, query: String): Boolean {
    val q = query.trim()
    if (q.isEmpty()) return true
    // Both the query and the fields are lowercased with the default locale, which makes matching
    // case-insensitive; a query of only spaces trims to empty and matches every item.
    val needle = q.lowercase(Locale.getDefault())
    return item.assignedPilotName.lowercase(Locale.getDefault()).contains(needle) ||
        item.droneName.lowercase(Locale.getDefault()).contains(needle) ||
        item.droneSerial.lowercase(Locale.getDefault()).contains(needle)
}

private fun matchesSyncFilter(
    item: RecentFlightLogUiItem,
    filter: FlightLogSyncFilter,
    uploadProgressByLogId: Map<String, Float>,
): Boolean {
    return when (filter) {
        FlightLogSyncFilter.All -> true
        FlightLogSyncFilter.Synced -> item.status == FlightLogStatus.UPLOADED
        // An id present in the progress map counts as not synced whatever its status, so an
        // UPLOADED log with a progress entry still appears here.
        FlightLogSyncFilter.NotSynced ->
            item.status == FlightLogStatus.QUEUED ||
                item.status == FlightLogStatus.UPLOADING ||
                uploadProgressByLogId.containsKey(item.id)
        FlightLogSyncFilter.Queued -> item.status == FlightLogStatus.QUEUED
        FlightLogSyncFilter.Uploading ->
            item.status == FlightLogStatus.UPLOADING || uploadProgressByLogId.containsKey(item.id)
        FlightLogSyncFilter.Failed -> item.status == FlightLogStatus.FAILED
        // FAILED is accepted here as well as under Failed, so a failed log matches both filters.
        FlightLogSyncFilter.Rejected ->
            item.status == FlightLogStatus.SKIPPED_NO_GPS || item.status == FlightLogStatus.FAILED
    }
}

private fun matchesDateFilter(
    item: RecentFlightLogUiItem,
    filter: FlightLogDateFilter,
    today: LocalDate,
    zone: ZoneId,
): Boolean {
    if (filter == FlightLogDateFilter.All) return true
    // Uses the start time, or the detection time when the start time is null, converted to a
    // calendar date in the system zone.
    val informerDate = Instant.ofEpochMilli(item.startAtEpochMs ?: item.detectedAtEpochMs)
        .atZone(zone)
        .toLocalDate()
    return when (filter) {
        FlightLogDateFilter.Today -> informerDate == today
        // Both windows include today: if today is the 10th, minusDays(6) keeps dates from the 4th
        // onward, seven days in all, and later dates also pass.
        FlightLogDateFilter.Last7Days -> !informerDate.isBefore(today.minusDays(6))
        FlightLogDateFilter.Last30Days -> !informerDate.isBefore(today.minusDays(29))
        FlightLogDateFilter.All -> true
    }
}

/**
 * "My Flights" narrows to the current session user; items with a blank
 * `assignedPilotId`, or a missing/blank current user id, stay visible.
 */
private fun matchesPilotFilter(
    item: RecentFlightLogUiItem,
    filter: FlightLogPilotFilter,
    currentUserId: String?,
): Boolean {
    if (filter == FlightLogPilotFilter.ShowAll) return true
    val me = currentUserId?.takeIf { it.isNotBlank() } ?: return true
    val assigned = item.assignedPilotId.takeIf { it.isNotBlank() } ?: return true
    return assigned == me
}
