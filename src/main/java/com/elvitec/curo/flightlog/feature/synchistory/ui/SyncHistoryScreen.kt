/*
 * Renders a list of sync runs as cards. Each card shows its trigger label, start and finish times,
 * a summary of outcome counts and a collapsible list of per-file log rows. The top-level screen
 * holds the only error-dialog state. Failed log rows pass their error text up through an
 * onShowError callback that goes from screen to run card to log row. Setting that state to a
 * non-null string opens the dialog, and dismissing it resets the state to null. Plain helper
 * functions map trigger and outcome enums to string resources and colors, and format epoch
 * milliseconds using the device's default zone and locale.
 */
package com.elvitec.curo.flightlog.feature.synchistory.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.SyncRun
import com.elvitec.curo.flightlog.domain.model.SyncRunItem
import com.elvitec.curo.flightlog.domain.model.SyncRunItemOutcome
import com.elvitec.curo.flightlog.domain.model.SyncRunTrigger
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import java.util.Locale

/**
 * Shared by the log toggle and the error button so both outlined buttons have the same height and
 * corner radius.
 */
private val HistoryButtonHeight = 36.dp
private val HistoryButtonShape = RoundedCornerShape(8.dp)

@Composable
fun SyncHistoryScreen(
    runs: List<SyncRun>,
    modifier: Modifier = Modifier
) {
    // Null means no dialog is shown. Keeping this in the screen rather than in each card means
    // only one dialog exists for the whole list. Plain remember keeps it across recompositions but
    // not across configuration changes.
    var errorDialogText by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.sync_history_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = CuroColors.textPrimary
        )
        Text(
            text = stringResource(R.string.sync_history_subtitle),
            modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
            style = MaterialTheme.typography.bodySmall,
            color = CuroColors.textMuted
        )
        // An empty list shows a message in place of an empty LazyColumn; the title and subtitle
        // above still render.
        if (runs.isEmpty()) {
            Text(
                text = stringResource(R.string.sync_history_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = CuroColors.textPrimary
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying items by run id keeps each card's remembered toggle state with the same
                // run when runs are inserted or reordered. Ids must be unique within the list,
                // because LazyColumn rejects duplicate keys.
                items(runs, key = { it.id }) { run ->
                    SyncHistoryRunCard(
                        run = run,
                        onShowError = { errorDialogText = it }
                    )
                }
            }
        }
    }
    // Placed outside the Column so the dialog can appear whatever the list shows. It stays
    // composed for as long as the text is non-null.
    errorDialogText?.let { text ->
        SyncHistoryErrorDialog(
            text = text,
            onDismiss = { errorDialogText = null }
        )
    }
}

@Composable
private fun SyncHistoryRunCard(
    run: SyncRun,
    onShowError: (String) -> Unit
) {
    // Logs start expanded. Keying remember on run.id resets the toggle to expanded if this
    // composition slot is ever given a different run.
    var showLogs by remember(run.id) { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(DashboardChromeColors.popupBackgroundColor)
            .border(1.dp, CuroColors.cardBorderSubtle, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(triggerLabelRes(run.trigger)),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = CuroColors.coreOrange
        )
        Text(
            text = stringResource(R.string.sync_history_started, formatSyncHistoryTime(run.startedAtEpochMs)),
            style = MaterialTheme.typography.bodySmall,
            color = CuroColors.textPrimary
        )
        // A null finish time is treated as a run still in progress, and the in-progress label is
        // substituted for the formatted time.
        Text(
            text = stringResource(
                R.string.sync_history_finished,
                run.finishedAtEpochMs?.let { formatSyncHistoryTime(it) }
                    ?: stringResource(R.string.sync_history_in_progress)
            ),
            style = MaterialTheme.typography.bodySmall,
            color = CuroColors.textPrimary
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the summary all the width left over, so the toggle button keeps its
            // natural size at the right edge and the summary wraps instead.
            Text(
                text = runSummaryText(run),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = CuroColors.textMuted
            )
            // The label names the action a click will take: hide while the logs are shown, show
            // while they are hidden.
            HistoryOutlineButton(
                text = stringResource(
                    if (showLogs) R.string.sync_history_hide_logs else R.string.sync_history_show_logs
                ),
                onClick = { showLogs = !showLogs },
                contentColor = CuroColors.coreOrange,
                borderColor = CuroColors.coreOrange,
                containerColor = Color.Transparent
            )
        }
        if (showLogs) {
            HorizontalDivider(color = CuroColors.cardBorderSubtle)
            // When the card is expanded but the run has no items, the no-logs message appears
            // under the divider so the section is not blank.
            if (run.items.isEmpty()) {
                Text(
                    text = stringResource(R.string.sync_history_no_logs),
                    style = MaterialTheme.typography.bodySmall,
                    color = CuroColors.textMuted
                )
            } else {
                // Every item row of the run is composed together inside this single lazy list
                // item; only whole cards are laid out lazily.
                run.items.forEach { item ->
                    SyncHistoryLogRow(item = item, onShowError = onShowError)
                }
            }
        }
    }
}

@Composable
private fun HistoryOutlineButton(
    text: String,
    onClick: () -> Unit,
    contentColor: Color,
    borderColor: Color,
    containerColor: Color,
    modifier: Modifier = Modifier
) {
    // The height is fixed to HistoryButtonHeight with zero vertical content padding, so the label
    // must fit within 36dp.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(HistoryButtonHeight),
        shape = HistoryButtonShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        border = BorderStroke(1.dp, borderColor),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
    ) {
        // A single line stops the label from wrapping and being clipped by the fixed button
        // height.
        Text(
            text = text,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun SyncHistoryLogRow(
    item: SyncRunItem,
    onShowError: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the remaining width and keeps 8dp clear before the button.
        // Long file names are cut with an ellipsis instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.fileName,
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                color = CuroColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = stringResource(outcomeLabelRes(item.outcome)),
                style = MaterialTheme.typography.labelSmall,
                color = outcomeColor(item.outcome)
            )
        }
        // Only failed items get an error button; the other outcomes show just their colored label.
        if (item.outcome == SyncRunItemOutcome.FAILED) {
            // Whitespace-only error text is treated the same as missing text, because takeIf
            // checks isNotBlank and not merely for null.
            HistoryOutlineButton(
                text = stringResource(R.string.dashboard_show_sync_error),
                // Fall back to the file name when no error text was recorded
                onClick = { onShowError(item.errorText?.takeIf { it.isNotBlank() } ?: item.fileName) },
                contentColor = CuroColors.coreOrange,
                borderColor = CuroColors.coreOrange,
                containerColor = CuroColors.warningCardBackground
            )
        }
    }
}

@Composable
private fun SyncHistoryErrorDialog(
    text: String,
    onDismiss: () -> Unit
) {
    // Both the back or outside-tap dismissal and the OK button call onDismiss, which clears the
    // screen's state and removes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(contentColor = CuroColors.coreOrange),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) {
                Text(text = stringResource(android.R.string.ok))
            }
        },
        title = {
            Text(text = stringResource(R.string.dashboard_status_failed))
        },
        text = {
            SelectionContainer {
                // SelectionContainer lets the user select and copy the error text. The height is
                // capped at 320dp with its own scroll, so long text scrolls inside the dialog
                // instead of growing it.
                Text(
                    text = text,
                    modifier = Modifier
                        .heightIn(max = 320.dp)
                        .verticalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodyMedium,
                    color = CuroColors.textPrimary
                )
            }
        },
        containerColor = DashboardChromeColors.popupBackgroundColor,
        titleContentColor = CuroColors.textPrimary,
        textContentColor = CuroColors.textPrimary,
    )
}

/**
 * This is composable because it reads plural and string resources. Only counts above zero add a
 * part, and parts are joined with a middle dot. For example, synced 3, already synced 2, failed 1
 * and skipped 0 gives the synced plural for 5 and the failed plural for 1. When every count is
 * zero or below, the no-logs text is returned.
 */
@Composable
private fun runSummaryText(run: SyncRun): String {
    val parts = mutableListOf<String>()
    // Newly synced files and files already on the server are reported together as one synced
    // figure.
    val syncedTotal = run.syncedCount + run.alreadySyncedCount
    if (syncedTotal > 0) {
        parts += pluralStringResource(R.plurals.sync_history_synced_count, syncedTotal, syncedTotal)
    }
    if (run.failedCount > 0) {
        parts += pluralStringResource(R.plurals.sync_history_failed_count, run.failedCount, run.failedCount)
    }
    if (run.skippedNoGpsCount > 0) {
        // Skipped files use a plain formatted string, not a plural, so its wording does not change
        // with the count.
        parts += stringResource(R.string.dashboard_sync_progress_skipped_no_gps, run.skippedNoGpsCount)
    }
    if (parts.isEmpty()) return stringResource(R.string.sync_history_no_logs)
    return parts.joinToString(" · ")
}

/**
 * This when is used as an expression with no else branch, so adding a SyncRunTrigger value stops
 * compilation until it is mapped here. The same holds for the outcome mappers below.
 */
private fun triggerLabelRes(trigger: SyncRunTrigger): Int =
    when (trigger) {
        SyncRunTrigger.USER -> R.string.sync_history_trigger_user
        SyncRunTrigger.AUTO -> R.string.sync_history_trigger_auto
        SyncRunTrigger.SINGLE -> R.string.sync_history_trigger_single
    }

private fun outcomeLabelRes(outcome: SyncRunItemOutcome): Int =
    when (outcome) {
        SyncRunItemOutcome.SUCCESS -> R.string.dashboard_status_synced
        // Already-synced items reuse an existing notification title string instead of a
        // history-specific label.
        SyncRunItemOutcome.ALREADY_SYNCED -> R.string.notification_file_already_on_server_title
        SyncRunItemOutcome.FAILED -> R.string.dashboard_status_failed
        SyncRunItemOutcome.SKIPPED_NO_GPS -> R.string.dashboard_status_skipped_no_gps
    }

/**
 * Success and already-synced share the green color, matching how the summary merges them into one
 * count; failures use the accent orange.
 */
private fun outcomeColor(outcome: SyncRunItemOutcome): Color =
    when (outcome) {
        SyncRunItemOutcome.SUCCESS,
        SyncRunItemOutcome.ALREADY_SYNCED -> CuroColors.syncedGreen
        SyncRunItemOutcome.FAILED -> CuroColors.coreOrange
        SyncRunItemOutcome.SKIPPED_NO_GPS -> CuroColors.textMuted
    }

/**
 * Converts the instant to the device's current default zone on every call, so shown times follow
 * zone changes. The pattern uses a 24-hour clock, a day without a leading zero and a month
 * abbreviation in the current default locale. A new formatter is built on each call.
 */
private fun formatSyncHistoryTime(epochMs: Long): String {
    val zone = ZoneId.systemDefault()
    val instant = Instant.ofEpochMilli(epochMs).atZone(zone)
    val formatter = DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.getDefault())
    return formatter.format(instant)
}
