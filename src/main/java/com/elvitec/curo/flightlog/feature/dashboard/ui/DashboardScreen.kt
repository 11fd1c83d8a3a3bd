package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material.icons.automirrored.outlined.ViewList
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.dashboard.DashboardUiState
import com.elvitec.curo.flightlog.feature.shell.RecentFlightLogUiItem
import com.elvitec.curo.flightlog.feature.shell.ui.command.formatLastSyncedRelative
import com.elvitec.curo.flightlog.feature.shell.ui.command.rememberTickingNowMs
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroLinearProgressBar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * The dashboard page: flight counts, the DJI storage-access prompt, and the recent flights as a
 * list or a two-column collection with search and sync, date and pilot filters. [onSyncFlight]
 * and [onOpenFlightLogDetail] act on one flight; [onAction] opens the storage-access settings
 * once the user allows it in the dialog; [onDismissSyncError] runs when a sync error dialog closes.
 */
@Composable
fun DashboardScreen(
    state: DashboardUiState,
    isOnline: Boolean,
    ownerId: String?,
    onSyncFlight: (RecentFlightLogUiItem) -> Unit,
    onOpenFlightLogDetail: (RecentFlightLogUiItem) -> Unit,
    onDismissSyncError: () -> Unit,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var syncFilter by rememberSaveable { mutableStateOf(FlightLogSyncFilter.All) }
    var dateFilter by rememberSaveable { mutableStateOf(FlightLogDateFilter.All) }
    var pilotFilter by rememberSaveable { mutableStateOf(FlightLogPilotFilter.ShowAll) }
    var viewMode by rememberSaveable { mutableStateOf(RecentFlightsViewMode.List) }
    var showStorageDialog by remember { mutableStateOf(false) }

    val filtered = remember(state.recentLogs, searchQuery, syncFilter, dateFilter, pilotFilter, ownerId, state.uploadProgressByLogId) {
        filterRecentFlights(
            logs = state.recentLogs,
            searchQuery = searchQuery,
            syncFilter = syncFilter,
            dateFilter = dateFilter,
            pilotFilter = pilotFilter,
            currentUserId = ownerId,
            uploadProgressByLogId = state.uploadProgressByLogId,
        )
    }
    val clearFilters = {
        searchQuery = ""
        syncFilter = FlightLogSyncFilter.All
        dateFilter = FlightLogDateFilter.All
        pilotFilter = FlightLogPilotFilter.ShowAll
    }

    CompositionLocalProvider(LocalOnDismissSyncError provides onDismissSyncError) {
        LazyColumn(
            modifier = modifier.padding(horizontal = 20.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(key = "stats", contentType = "stats") {
                DashboardStatsRow(state)
            }
            if (!state.hasDjiStorageAccess) {
                item(key = "storage", contentType = "storage") {
                    DashboardStorageAccessCard(onClick = { showStorageDialog = true })
                }
            }
            if (state.isReadingFlightFiles) {
                item(key = "reading", contentType = "reading") {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text = stringResource(R.string.main_reading_files),
                            color = DashboardChromeColors.textMuted,
                            style = CuroTextStyles.body(fontSize = 12.sp),
                        )
                        CuroLinearProgressBar(progress = 1f, modifier = Modifier.fillMaxWidth(), barHeight = 2.dp)
                    }
                }
            }
            item(key = "header", contentType = "header") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.dashboard_recent_flights),
                            color = DashboardChromeColors.text,
                            style = CuroTextStyles.heading(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                        )
                        Text(
                            text = pluralStringResource(R.plurals.dashboard_recent_flights_count, filtered.size, filtered.size),
                            color = DashboardChromeColors.textMuted,
                            style = CuroTextStyles.body(fontSize = 12.sp),
                        )
                    }
                    DashboardViewModeToggle(viewMode = viewMode, onViewMode = { viewMode = it })
                }
            }
            item(key = "filters", contentType = "filters") {
                DashboardFilterBar(
                    searchQuery = searchQuery,
                    onSearchQuery = { searchQuery = it },
                    syncFilter = syncFilter,
                    onSyncFilter = { syncFilter = toggleFlightLogSyncFilter(syncFilter, it) },
                    dateFilter = dateFilter,
                    onDateFilter = { dateFilter = it },
                    pilotFilter = pilotFilter,
                    onPilotFilter = { pilotFilter = it },
                    showPilotFilter = ownerId != null,
                    onClearFilters = clearFilters,
                )
            }
            when {
                state.recentLogs.isEmpty() && !state.hasDjiStorageAccess -> item(key = "empty", contentType = "empty") {
                    DashboardEmptyState(
                        color = CuroColors.textLabel,
                        title = stringResource(R.string.dashboard_recent_flights_empty_no_directory_title),
                        description = stringResource(R.string.dashboard_recent_flights_empty_no_directory),
                        icon = Icons.Outlined.Folder,
                    )
                }
                state.recentLogs.isEmpty() -> item(key = "empty", contentType = "empty") {
                    DashboardEmptyState(
                        color = DashboardChromeColors.textMuted,
                        title = stringResource(R.string.dashboard_recent_flights_empty),
                        description = stringResource(R.string.dashboard_recent_flights_empty_hint),
                        icon = Icons.Outlined.Flight,
                    )
                }
                filtered.isEmpty() -> item(key = "empty", contentType = "empty") {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        DashboardEmptyState(
                            color = DashboardChromeColors.textMuted,
                            title = stringResource(R.string.dashboard_recent_flights_no_results),
                            description = stringResource(R.string.dashboard_recent_flights_no_results_hint),
                            icon = Icons.Outlined.SearchOff,
                        )
                        TextButton(onClick = clearFilters) {
                            Text(stringResource(R.string.dashboard_recent_flights_clear_filters), color = DashboardChromeColors.orange)
                        }
                    }
                }
                viewMode == RecentFlightsViewMode.List -> items(
                    count = filtered.size,
                    key = DashboardScreenItemKey({ (it as RecentFlightLogUiItem).id }, filtered),
                    contentType = DashboardScreenItemContentType({ "recent_flight" }, filtered),
                    itemContent = recentFlightItemContent(
                        items = filtered,
                        uploadProgressByLogId = state.uploadProgressByLogId,
                        syncingRecentLogIds = state.syncingRecentLogIds,
                        isOnline = isOnline,
                        parsedFlightLogIds = state.parsedFlightLogIds,
                        onOpenFlightLogDetail = onOpenFlightLogDetail,
                        onSyncRecentFlight = onSyncFlight,
                    ),
                )
                else -> {
                    val rows = filtered.chunked(2)
                    items(
                        count = rows.size,
                        key = DashboardScreenItemKey({ (it as List<*>).joinToString { row -> (row as RecentFlightLogUiItem).id } }, rows),
                        contentType = DashboardScreenItemContentType({ "recent_flight_row" }, rows),
                        itemContent = recentFlightRowContent(
                            items = rows,
                            uploadProgressByLogId = state.uploadProgressByLogId,
                            syncingRecentLogIds = state.syncingRecentLogIds,
                            isOnline = isOnline,
                            parsedFlightLogIds = state.parsedFlightLogIds,
                            onOpenFlightLogDetail = onOpenFlightLogDetail,
                            onSyncRecentFlight = onSyncFlight,
                        ),
                    )
                }
            }
        }
    }

    if (showStorageDialog) {
        DjiStorageAccessDialog(
            onAllowAccess = {
                showStorageDialog = false
                onAction()
            },
            onDeny = { showStorageDialog = false },
        )
    }
}

/** Flights today, pending upload, rejected and synced, with when they were last counted. */
@Composable
private fun DashboardStatsRow(state: DashboardUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            DashboardStatCard(
                label = stringResource(R.string.dashboard_stat_flights_today),
                value = state.flightsToday,
                hint = if (state.flightsToday == 0) stringResource(R.string.dashboard_stat_idle) else null,
                icon = Icons.Outlined.Flight,
                accent = DashboardChromeColors.blue,
                modifier = Modifier.weight(1f),
            )
            DashboardStatCard(
                label = stringResource(R.string.dashboard_stat_pending_upload),
                value = state.pendingUpload,
                hint = stringResource(if (state.pendingUpload == 0) R.string.dashboard_stat_all_ok else R.string.dashboard_stat_not_synced),
                icon = Icons.Outlined.CloudUpload,
                accent = DashboardChromeColors.orange,
                modifier = Modifier.weight(1f),
            )
            DashboardStatCard(
                label = stringResource(R.string.dashboard_stat_rejected),
                value = state.rejected,
                hint = if (state.rejected == 0) stringResource(R.string.dashboard_stat_clean) else null,
                icon = Icons.Outlined.Warning,
                accent = DashboardChromeColors.rose,
                modifier = Modifier.weight(1f),
            )
            DashboardStatCard(
                label = stringResource(R.string.dashboard_synced),
                value = state.synced,
                hint = null,
                icon = Icons.Outlined.CheckCircle,
                accent = DashboardChromeColors.emerald,
                modifier = Modifier.weight(1f),
            )
        }
        state.statsLastUpdatedEpochMs?.let { updatedMs ->
            Text(
                text = "${stringResource(R.string.dashboard_stats_updated)} \u00b7 ${formatLastSyncedRelative(updatedMs, rememberTickingNowMs())}",
                color = DashboardChromeColors.textMuted,
                style = CuroTextStyles.body(fontSize = 11.sp),
            )
        }
    }
}

@Composable
private fun DashboardStatCard(
    label: String,
    value: Int,
    hint: String?,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(DashboardChromeColors.popupBackgroundColor, RoundedCornerShape(14.dp))
            .border(1.dp, DashboardChromeColors.borderMetric, RoundedCornerShape(14.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(14.dp))
            Text(text = label, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 11.sp), maxLines = 1)
        }
        Text(text = value.toString(), color = DashboardChromeColors.text, style = CuroTextStyles.heading(fontSize = 22.sp, fontWeight = FontWeight.Bold))
        hint?.let { Text(text = it, color = accent, style = CuroTextStyles.body(fontSize = 10.sp), maxLines = 1) }
    }
}

/** Prompt shown while the app cannot read the DJI flight-record folders. */
@Composable
private fun DashboardStorageAccessCard(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(CuroColors.warningCardBackground, RoundedCornerShape(14.dp))
            .border(1.dp, CuroColors.warningCardBorder, RoundedCornerShape(14.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Folder, contentDescription = null, tint = CuroColors.textLabel, modifier = Modifier.size(24.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(stringResource(R.string.dji_storage_access_title), color = DashboardChromeColors.text, style = CuroTextStyles.heading(fontSize = 14.sp))
            Text(stringResource(R.string.dji_storage_access_body), color = DashboardChromeColors.textSoft, style = CuroTextStyles.body(fontSize = 12.sp))
            Text(stringResource(R.string.dji_storage_access_protocol), color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 10.sp))
        }
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(containerColor = CuroColors.coreOrange, contentColor = Color.White),
        ) {
            Text(stringResource(R.string.dji_storage_access_action))
        }
    }
}

@Composable
private fun DashboardViewModeToggle(viewMode: RecentFlightsViewMode, onViewMode: (RecentFlightsViewMode) -> Unit) {
    Row {
        IconButton(onClick = { onViewMode(RecentFlightsViewMode.List) }) {
            Icon(
                Icons.AutoMirrored.Outlined.ViewList,
                contentDescription = stringResource(R.string.dashboard_view_list),
                tint = if (viewMode == RecentFlightsViewMode.List) DashboardChromeColors.orange else DashboardChromeColors.textMuted,
            )
        }
        IconButton(onClick = { onViewMode(RecentFlightsViewMode.Collection) }) {
            Icon(
                Icons.Outlined.GridView,
                contentDescription = stringResource(R.string.dashboard_view_collection),
                tint = if (viewMode == RecentFlightsViewMode.Collection) DashboardChromeColors.orange else DashboardChromeColors.textMuted,
            )
        }
    }
}

/**
 * Search field and the status, date and pilot filter menus; tapping the active status again
 * clears it. The pilot menu shows only when the signed-in user is known.
 */
@Composable
private fun DashboardFilterBar(
    searchQuery: String,
    onSearchQuery: (String) -> Unit,
    syncFilter: FlightLogSyncFilter,
    onSyncFilter: (FlightLogSyncFilter) -> Unit,
    dateFilter: FlightLogDateFilter,
    onDateFilter: (FlightLogDateFilter) -> Unit,
    pilotFilter: FlightLogPilotFilter,
    onPilotFilter: (FlightLogPilotFilter) -> Unit,
    showPilotFilter: Boolean,
    onClearFilters: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQuery,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null, tint = DashboardChromeColors.textMuted) },
            placeholder = { Text(stringResource(R.string.dashboard_search_hint), color = DashboardChromeColors.textMuted) },
            textStyle = CuroTextStyles.body(fontSize = 14.sp, color = DashboardChromeColors.text),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = DashboardChromeColors.orange,
                unfocusedBorderColor = DashboardChromeColors.border,
                cursorColor = DashboardChromeColors.orange,
            ),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            DashboardFilterMenu(
                label = stringResource(R.string.dashboard_filter_status),
                selected = syncFilter,
                options = FlightLogSyncFilter.entries,
                optionLabel = { syncFilterLabel(it) },
                isDefault = syncFilter == FlightLogSyncFilter.All,
                onSelect = onSyncFilter,
            )
            DashboardFilterMenu(
                label = stringResource(R.string.dashboard_filter_date),
                selected = dateFilter,
                options = FlightLogDateFilter.entries,
                optionLabel = { dateFilterLabel(it) },
                isDefault = dateFilter == FlightLogDateFilter.All,
                onSelect = onDateFilter,
            )
            if (showPilotFilter) {
                DashboardFilterMenu(
                    label = stringResource(R.string.dashboard_filter_pilot),
                    selected = pilotFilter,
                    options = FlightLogPilotFilter.entries,
                    optionLabel = { pilotFilterLabel(it) },
                    isDefault = pilotFilter == FlightLogPilotFilter.ShowAll,
                    onSelect = onPilotFilter,
                )
            }
            if (isFlightLogFilterActive(syncFilter, dateFilter, pilotFilter) || searchQuery.isNotBlank()) {
                TextButton(onClick = onClearFilters) {
                    Text(stringResource(R.string.dashboard_recent_flights_clear_filters), color = DashboardChromeColors.orange, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun <T> DashboardFilterMenu(
    label: String,
    selected: T,
    options: List<T>,
    optionLabel: @Composable (T) -> String,
    isDefault: Boolean,
    onSelect: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Text(
            text = "$label: ${optionLabel(selected)}",
            color = if (isDefault) DashboardChromeColors.textSoft else DashboardChromeColors.orange,
            style = CuroTextStyles.body(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
            modifier = Modifier
                .border(1.dp, if (isDefault) DashboardChromeColors.border else DashboardChromeColors.orange, RoundedCornerShape(20.dp))
                .clickable { expanded = true }
                .padding(horizontal = 12.dp, vertical = 6.dp),
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = DashboardChromeColors.popupBackgroundColor,
        ) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(optionLabel(option), color = if (option == selected) DashboardChromeColors.orange else DashboardChromeColors.text) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}

@Composable
private fun syncFilterLabel(filter: FlightLogSyncFilter): String = stringResource(
    when (filter) {
        FlightLogSyncFilter.All -> R.string.dashboard_filter_all
        FlightLogSyncFilter.Synced -> R.string.dashboard_filter_synced
        FlightLogSyncFilter.NotSynced -> R.string.dashboard_filter_not_synced
        FlightLogSyncFilter.Queued -> R.string.dashboard_filter_queued
        FlightLogSyncFilter.Uploading -> R.string.dashboard_filter_uploading
        FlightLogSyncFilter.Failed -> R.string.dashboard_filter_failed
        FlightLogSyncFilter.Rejected -> R.string.dashboard_filter_rejected
    },
)

@Composable
private fun dateFilterLabel(filter: FlightLogDateFilter): String = stringResource(
    when (filter) {
        FlightLogDateFilter.All -> R.string.dashboard_filter_all
        FlightLogDateFilter.Today -> R.string.dashboard_filter_date_today
        FlightLogDateFilter.Last7Days -> R.string.dashboard_filter_date_7d
        FlightLogDateFilter.Last30Days -> R.string.dashboard_filter_date_30d
    },
)

@Composable
private fun pilotFilterLabel(filter: FlightLogPilotFilter): String = stringResource(
    when (filter) {
        FlightLogPilotFilter.MyFlights -> R.string.dashboard_filter_my_flights
        FlightLogPilotFilter.ShowAll -> R.string.dashboard_filter_show_all
    },
)

/** Centered icon, title and hint for an empty recent-flights section. */
@Composable
private fun DashboardEmptyState(color: Color, title: String, description: String, icon: ImageVector) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(36.dp))
        Text(text = title, color = DashboardChromeColors.text, style = CuroTextStyles.heading(fontSize = 15.sp))
        Text(text = description, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 12.sp))
    }
}
