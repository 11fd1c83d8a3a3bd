package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.elvitec.curo.flightlog.R

// Restart icon for the playback controls; tint follows the current content color.
internal val playbackRestartIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Replay,
        contentDescription = stringResource(id = R.string.flight_log_playback_restart),
        modifier = Modifier.size(PlaybackIconSize),
    )
}
