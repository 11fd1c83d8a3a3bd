/*
 * Holds the detail screen's fixed icon and button content as top-level composable lambdas, so each
 * is one shared instance that callers pass into slots. Labels are read from string resources when
 * composed, so they follow the current locale.
 */
package com.elvitec.curo.flightlog.feature.flightlogdetail.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GpsFixed
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors

// Static icon and button content used by the flight log detail screen.
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.flight_log_detail_back),
        tint = Color.White,
    )
}

/**
 * The RowScope receiver matches the content slot type of Material 3 buttons; the OK label is drawn
 * in the brand orange instead of the button's default content color.
 */
internal val okButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.common_ok),
        color = CuroColors.coreOrange,
    )
}

/**
 * This icon has a spoken description from a string resource, unlike the status icons below, which
 * pass null.
 */
internal val openPanelIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.GridView,
        contentDescription = stringResource(R.string.flight_log_detail_open_panel),
        tint = Color.White,
    )
}

/**
 * A null description keeps this 12 dp icon out of accessibility output, and its green tint is
 * fixed whatever the GPS state.
 */
internal val gpsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.GpsFixed,
        contentDescription = null,
        modifier = Modifier.size(12.dp),
        tint = CuroColors.onlineGreen,
    )
}

/**
 * Same size, tint and null description as gpsIcon; only the vector differs.
 */
internal val signalIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.SignalCellularAlt,
        contentDescription = null,
        modifier = Modifier.size(12.dp),
        tint = CuroColors.onlineGreen,
    )
}
