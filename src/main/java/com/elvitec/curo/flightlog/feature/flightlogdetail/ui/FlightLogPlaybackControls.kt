/*
 * Draws the playback bar purely from its parameters and reports every tap and drag through its
 * three callbacks. It keeps no state, so nothing moves unless the caller feeds the new progress or
 * play state back in. The top row holds the buttons, the seek slider and the time label. The row
 * below holds three label-and-value pairs.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/** Size of the play, pause and restart icons. */
internal val PlaybackIconSize = 22.dp

/**
 * Playback bar of the flight detail: play/pause, restart, a seek slider with the elapsed time,
 * and the altitude, speed and battery at the current position.
 */
@Composable
fun FlightLogPlaybackControls(
    isPlaying: Boolean,
    progress: Float,
    timeLabel: String,
    altitudeText: String,
    speedText: String,
    batteryText: String,
    onPlayPause: () -> Unit,
    onRestart: () -> Unit,
    onSeek: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes after the background, so it sits inside the 92% opaque rounded card.
    Column(
        modifier = modifier
            .background(DashboardChromeColors.popupBackgroundColor.copy(alpha = 0.92f), RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // One button for both actions: the icon and spoken description follow isPlaying, and
            // the caller decides what a tap means.
            IconButton(onClick = onPlayPause) {
                Icon(
                    imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = stringResource(if (isPlaying) R.string.flight_log_playback_pause else R.string.flight_log_playback_play),
                    modifier = Modifier.size(PlaybackIconSize),
                    tint = Color.White,
                )
            }
            IconButton(onClick = onRestart, content = playbackRestartIcon)
            // The shown value is clamped to 0..1, so a progress of 1.2 draws a full track. onSeek
            // receives the slider's own value, which stays in its default 0..1 range, and fires on
            // every step of a drag.
            Slider(
                value = progress.coerceIn(0f, 1f),
                onValueChange = onSeek,
                modifier = Modifier.weight(1f),
                colors = SliderDefaults.colors(
                    thumbColor = DashboardChromeColors.orange,
                    activeTrackColor = DashboardChromeColors.orange,
                    inactiveTrackColor = DashboardChromeColors.border,
                ),
            )
            // The caller formats the text; the slider's weight leaves this label its natural
            // width.
            Text(
                text = timeLabel,
                color = DashboardChromeColors.text,
                style = CuroTextStyles.body(fontSize = 12.sp),
                modifier = Modifier.padding(start = 8.dp),
            )
        }
        // Indented by 12 dp with 16 dp between pairs; the values arrive already formatted,
        // including any dash for unknowns.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(start = 12.dp, bottom = 4.dp)) {
            PlaybackValue(stringResource(R.string.flight_log_playback_altitude), altitudeText)
            PlaybackValue(stringResource(R.string.flight_log_playback_speed), speedText)
            PlaybackValue(stringResource(R.string.flight_log_playback_battery), batteryText)
        }
    }
}

/**
 * A muted label and a plain value at the same small size, so each pair reads as one item.
 */
@Composable
private fun PlaybackValue(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = label, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 11.sp))
        Text(text = value, color = DashboardChromeColors.text, style = CuroTextStyles.body(fontSize = 11.sp))
    }
}
