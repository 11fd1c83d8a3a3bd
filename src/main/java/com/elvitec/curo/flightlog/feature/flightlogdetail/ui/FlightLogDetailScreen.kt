/*
 * Renders one flight log's detail screen. The map, or a notice in its place, fills the screen, and
 * an overlay column holds the top bar, the camera buttons, the telemetry panel and the playback
 * bar. A spinner and an error dialog can sit on top of both. Playback is local state keyed on the
 * log id. The slider, the play buttons and the map view all write the progress. Each recomposition
 * samples pathPoints at that progress and passes the sample through FlightLogDetailUiMapper, so
 * every displayed value follows the same position. The camera buttons act through a
 * FlightMapCameraCommands holder that is also handed to the map view. The private composables
 * below keep no state of their own except the panel's tab choice and scroll position.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.mission.FlightPathPlayback
import com.elvitec.curo.flightlog.feature.flightlogdetail.FlightLogDetailUiMapper
import com.elvitec.curo.flightlog.feature.shell.FlightLogDetailUi
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import com.elvitec.curo.flightlog.infrastructure.cesium.CesiumFlightMapView
import com.elvitec.curo.flightlog.infrastructure.cesium.FlightMapCameraCommands

/**
 * One flight over the shell: the 3D map of its path, the map camera commands, the telemetry panel
 * (live values at the playback position, and the flight summary) and the playback bar. Back, by
 * button or system back, calls [onBack]. Offline, the map gives way to a notice.
 */
@Composable
fun FlightLogDetailScreen(
    state: FlightLogDetailUi,
    isOnline: Boolean,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Registered only while this screen is composed, so leaving the screen removes it and system
    // back no longer reaches onBack.
    BackHandler(onBack = onBack)
    // One holder per log: the map view gets it and the camera buttons call into it, so keying on
    // logId gives a newly opened log a holder without the previous map's state.
    val cameraCommands = remember(state.logId) { FlightMapCameraCommands() }
    // Keyed on logId like the three states below it. Opening another log starts again at progress
    // 0, paused, with the panel shown and any earlier map failure forgotten. Recompositions of the
    // same log keep these values. Progress runs from 0, the start of the path, to 1, its end.
    var playbackProgress by remember(state.logId) { mutableFloatStateOf(0f) }
    var isPlaying by remember(state.logId) { mutableStateOf(false) }
    var showPanel by remember(state.logId) { mutableStateOf(true) }
    var mapFailed by remember(state.logId) { mutableStateOf(false) }
    // Keyed on the message itself. A dismissed error stays hidden while the same text remains in
    // state. A different message, or the same one again after it was cleared to null, resets the
    // flag and shows the dialog again.
    var errorDismissed by remember(state.errorMessage) { mutableStateOf(false) }
    // A line needs two points, so a path counts if either list has at least two; for example, 1
    // raw point but 5 display points still shows the map and the playback bar.
    val hasPath = state.pathPoints.size >= 2 || state.displayPathPoints.size >= 2

    // Live values follow the playback position once playback has started; before that they show
    // the end of the flight, as the snapshot gives them.
    val sample = if (playbackProgress > 0f || isPlaying) FlightPathPlayback.sampleAt(state.pathPoints, playbackProgress) else null
    // The top bar, the panel and the playback values all read from this ui rather than from state,
    // so one sample moves every live value together. The sample is null at progress 0 while
    // paused, which is also the state right after a log opens.
    val ui = FlightLogDetailUiMapper.applyPlayback(state, sample)

    // Children stack in order: the map or a notice at the bottom, then the overlay column, then
    // the loading spinner, which is drawn above everything.
    Box(
        modifier = modifier
            .background(DashboardChromeColors.main),
    ) {
        // The first matching case wins. A missing path beats being offline, and being offline
        // beats a map failure, so an offline flight without a path shows the no-path notice. The
        // map is built only when all three checks pass.
        when {
            // While loading, nothing is drawn here, so the spinner is not shown next to a no-path
            // notice for data that is still arriving.
            !hasPath -> if (!state.isLoading) {
                FlightLogDetailNotice(Icons.Outlined.Explore, stringResource(R.string.flight_log_detail_map_no_path), null)
            }
            !isOnline -> FlightLogDetailNotice(
                Icons.Outlined.CloudOff,
                stringResource(R.string.flight_log_detail_map_offline_title),
                stringResource(R.string.flight_log_detail_map_offline_message),
            )
            // mapFailed turns false again only when another log opens. In the map branch, the map
            // view also drives playback: it writes progress back while playing and, at the end,
            // stops playback with progress pinned at 1.
            mapFailed -> FlightLogDetailNotice(Icons.Outlined.CloudOff, stringResource(R.string.flight_log_detail_map_load_failed), null)
            else -> CesiumFlightMapView(
                pathPoints = state.pathPoints,
                displayPoints = state.displayPathPoints,
                cameraCommands = cameraCommands,
                contentKey = state.logId,
                playbackProgress = playbackProgress,
                isPlaybackPlaying = isPlaying,
                onPlaybackProgressFromMap = { playbackProgress = it },
                onPlaybackFinishedFromMap = {
                    isPlaying = false
                    playbackProgress = 1f
                },
                onMapFailed = { mapFailed = true },
                modifier = Modifier.fillMaxSize(),
            )
        }

        // Overlay across the whole screen, padded below the status bar so the top bar's buttons
        // are not hidden under it.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // The toggle here and the panel's close button both write showPanel, so either one can
            // hide the panel.
            FlightLogDetailTopBar(ui = ui, onBack = onBack, onTogglePanel = { showPanel = !showPanel })
            // Weight 1 gives this row all the height between the top bar and the playback bar, and
            // that is the height the panel fills.
            Row(modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp)) {
                // This is exactly the negation of the three notice cases above, so the buttons
                // appear only when the map they command exists.
                if (hasPath && isOnline && !mapFailed) {
                    FlightMapCameraControls(cameraCommands)
                }
                // A spacer that takes the remaining width, pushing the panel to the right edge
                // whether or not the camera buttons are shown.
                Box(modifier = Modifier.weight(1f))
                if (showPanel) {
                    FlightLogTelemetryPanel(ui = ui, onClose = { showPanel = false })
                }
            }
            // Unlike the camera buttons, the bar needs only a path, so it stays when offline.
            // Seeking there still updates the live values, because sampling uses pathPoints alone.
            if (hasPath) {
                // Play at the end rewinds first: with progress 1 and paused, a tap sets progress
                // to 0 and then starts, while pause keeps the position. Restart always jumps to 0
                // and plays. Battery reads as a percent such as 82%, or as a dash when unknown.
                FlightLogPlaybackControls(
                    isPlaying = isPlaying,
                    progress = playbackProgress,
                    timeLabel = FlightPathPlayback.formatTimeLabel(state.pathPoints, playbackProgress),
                    altitudeText = ui.relativeAltitudeText,
                    speedText = ui.horizontalSpeedText,
                    batteryText = ui.batteryPercent?.let { "$it%" } ?: "\u2014",
                    onPlayPause = {
                        if (!isPlaying && playbackProgress >= 1f) playbackProgress = 0f
                        isPlaying = !isPlaying
                    },
                    onRestart = {
                        playbackProgress = 0f
                        isPlaying = true
                    },
                    onSeek = { playbackProgress = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                )
            }
        }

        // Shown on top of whatever the map area holds, including the plain background while a path
        // is still missing.
        if (state.isLoading) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CircularProgressIndicator(color = DashboardChromeColors.orange)
                Text(stringResource(R.string.flight_detail_loading), color = DashboardChromeColors.textSoft)
            }
        }
    }

    // Copied to a local so that the smart cast to non-null holds inside the dialog's text lambda.
    val error = state.errorMessage
    if (error != null && !errorDismissed) {
        // Tapping outside and pressing OK both only set the local flag. The message stays in
        // state, and this flag alone keeps the dialog closed.
        AlertDialog(
            onDismissRequest = { errorDismissed = true },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = { errorDismissed = true }, content = okButtonContent) },
            containerColor = DashboardChromeColors.popupBackgroundColor,
        )
    }
}

/**
 * The title takes the width left after the fixed-size buttons and chips, so a long title is cut
 * with an ellipsis instead of pushing the chips off screen.
 */
@Composable
private fun FlightLogDetailTopBar(ui: FlightLogDetailUi, onBack: () -> Unit, onTogglePanel: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        IconButton(onClick = onBack, content = backIcon)
        Text(
            text = ui.title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            style = CuroTextStyles.heading(fontSize = 16.sp, fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Both chips read the playback-adjusted ui, the same source as the panel's live tab.
        FlightLogStatusChip(icon = gpsIcon, text = ui.gpsText)
        FlightLogStatusChip(icon = signalIcon, text = ui.signalStrengthText)
        IconButton(onClick = onTogglePanel, content = openPanelIcon)
    }
}

/**
 * A small rounded label with an icon slot; its background is 85% opaque, so the map stays faintly
 * visible behind it.
 */
@Composable
private fun FlightLogStatusChip(icon: @Composable () -> Unit, text: String) {
    Row(
        modifier = Modifier
            .background(DashboardChromeColors.popupBackgroundColor.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        icon()
        Text(text = text, color = DashboardChromeColors.text, style = CuroTextStyles.body(fontSize = 11.sp))
    }
}

/** Zoom, home, north-up and 2D/3D buttons; each runs the command the map installed. */
@Composable
private fun FlightMapCameraControls(commands: FlightMapCameraCommands) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 8.dp)) {
        // The zoom buttons follow the limits the commands report: when canZoomIn is false, the
        // button is disabled and MapControlButton greys its icon.
        MapControlButton(Icons.Filled.Add, stringResource(R.string.flight_log_detail_zoom_in), commands.canZoomIn) { commands.zoomIn() }
        MapControlButton(Icons.Filled.Remove, stringResource(R.string.flight_log_detail_zoom_out), commands.canZoomOut) { commands.zoomOut() }
        // Home has no limit, so its button is always enabled.
        MapControlButton(Icons.Outlined.Home, stringResource(R.string.flight_log_detail_home), true) { commands.flyHome() }
        // Shown only once the commands report a compass.
        if (commands.compassAvailable) {
            IconButton(
                onClick = { commands.resetHeadingNorth() },
                modifier = Modifier.size(40.dp).background(DashboardChromeColors.popupBackgroundColor, CircleShape),
            ) {
                // The icon is rotated by the negated heading so it keeps pointing north: at a
                // heading of 90, the icon turns by -90.
                Icon(
                    Icons.Outlined.Explore,
                    contentDescription = stringResource(R.string.flight_log_detail_compass),
                    tint = Color.White,
                    modifier = Modifier.rotate(-commands.compassHeading.toFloat()),
                )
            }
        }
        // The label names the mode a tap switches to: while the map is 3D it shows the 2D label,
        // and the reverse.
        if (commands.mapModeAvailable) {
            Text(
                text = stringResource(if (commands.isMap3D) R.string.flight_log_detail_map_mode_2d else R.string.flight_log_detail_map_mode_3d),
                color = Color.White,
                style = CuroTextStyles.body(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
                modifier = Modifier
                    .background(DashboardChromeColors.popupBackgroundColor, CircleShape)
                    .clickable { commands.toggleMapMode() }
                    .padding(horizontal = 10.dp, vertical = 10.dp),
            )
        }
    }
}

/**
 * The muted tint for the disabled state is set explicitly here, so the greyed look comes from this
 * tint choice.
 */
@Composable
private fun MapControlButton(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.size(40.dp).background(DashboardChromeColors.popupBackgroundColor, CircleShape),
    ) {
        Icon(icon, contentDescription = description, tint = if (enabled) Color.White else DashboardChromeColors.textMuted)
    }
}

/** Side panel with the live telemetry at the playback position and the flight summary. */
@Composable
private fun FlightLogTelemetryPanel(ui: FlightLogDetailUi, onClose: () -> Unit) {
    // Not keyed: the tab choice lasts while the panel is composed. Hiding the panel drops it from
    // composition, so reopening it starts on the live tab again.
    var showSummary by remember { mutableStateOf(false) }
    // The same percent-or-dash text as the playback bar's battery value.
    val battery = ui.batteryPercent?.let { "$it%" } ?: "\u2014"
    // Summary tab: whole-flight figures with duration highlighted. The start and landing times are
    // allowed two lines instead of the metric default.
    val metrics = if (showSummary) {
        listOf(
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_duration), ui.durationText, highlighted = true),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_distance), ui.summaryDistanceText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_max_rel_alt), ui.maxRelativeAltitudeText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_max_amsl), ui.maxAmslText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_max_h_speed), ui.maxHorizontalSpeedText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_max_v_speed), ui.maxVerticalSpeedText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_max_home), ui.maxHomeDistanceText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_takeoff_bat), ui.takeoffBatteryText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_landing_bat), ui.landingBatteryText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_started_at), ui.startedAtText, valueMaxLines = 2),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_landed_at), ui.landedAtText, valueMaxLines = 2),
        )
    } else {
        // Live tab: values at the playback position, with relative altitude highlighted. Distance
        // here is ui.distanceText, while the summary uses summaryDistanceText.
        listOf(
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_rel_alt), ui.relativeAltitudeText, highlighted = true),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_amsl), ui.amslText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_h_speed), ui.horizontalSpeedText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_v_speed), ui.verticalSpeedText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_heading), ui.headingText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_home_dist), ui.homeDistanceText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_stat_distance), ui.distanceText),
            FlightLogMetric(stringResource(R.string.flight_log_detail_battery), battery),
            FlightLogMetric(stringResource(R.string.flight_log_detail_signal_strength), ui.signalStrengthText),
        )
    }
    // Modifier order sets the look. The vertical padding sits outside the background, the 12 dp
    // padding sits inside the border, and scrolling applies to the content within. A long list
    // therefore scrolls inside the framed 220 dp card.
    Column(
        modifier = Modifier
            .width(220.dp)
            .fillMaxHeight()
            .padding(vertical = 8.dp)
            .background(DashboardChromeColors.popupBackgroundColor.copy(alpha = 0.94f), RoundedCornerShape(16.dp))
            .border(1.dp, DashboardChromeColors.border, RoundedCornerShape(16.dp))
            .padding(12.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both tabs write showSummary directly; PanelTab draws the selected one in orange.
        Row(verticalAlignment = Alignment.CenterVertically) {
            PanelTab(stringResource(R.string.flight_log_detail_telemetry_live), !showSummary) { showSummary = false }
            PanelTab(stringResource(R.string.flight_log_detail_telemetry_summary), showSummary) { showSummary = true }
            Box(modifier = Modifier.weight(1f))
            // Closing only calls onClose; the panel keeps no visibility state of its own.
            IconButton(onClick = onClose, modifier = Modifier.size(28.dp)) {
                Icon(
                    Icons.Filled.Close,
                    contentDescription = stringResource(R.string.flight_log_detail_close_panel),
                    tint = DashboardChromeColors.textMuted,
                    modifier = Modifier.size(16.dp),
                )
            }
        }
        // Each metric gets one row, with the label and value pushed to opposite sides; values are
        // cut with an ellipsis after their metric's line limit.
        metrics.forEach { metric ->
            Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Text(metric.label, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 12.sp))
                // Each tab has one highlighted metric, drawn in orange.
                Text(
                    text = metric.value,
                    color = if (metric.highlighted) DashboardChromeColors.orange else DashboardChromeColors.text,
                    style = CuroTextStyles.body(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
                    maxLines = metric.valueMaxLines,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
        }
    }
}

/**
 * clickable comes before padding, so the padding around the label is part of the tap area.
 */
@Composable
private fun PanelTab(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = label,
        color = if (selected) DashboardChromeColors.orange else DashboardChromeColors.textMuted,
        style = CuroTextStyles.body(fontSize = 12.sp, fontWeight = FontWeight.SemiBold),
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(end = 10.dp, top = 4.dp, bottom = 4.dp),
    )
}

/**
 * Fills the space it is given and centres the icon, title and optional message vertically, with 8
 * dp between them; a null message leaves just the icon and title.
 */
@Composable
private fun FlightLogDetailNotice(icon: ImageVector, title: String, message: String?) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
    ) {
        Icon(icon, contentDescription = null, tint = DashboardChromeColors.textMuted, modifier = Modifier.size(40.dp))
        Text(title, color = DashboardChromeColors.text, style = CuroTextStyles.heading(fontSize = 15.sp))
        message?.let { Text(it, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 12.sp)) }
    }
}
