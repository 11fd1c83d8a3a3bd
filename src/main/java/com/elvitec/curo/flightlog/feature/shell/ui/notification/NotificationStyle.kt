/*
 * Groups a Compose vector icon with two colours, its tint and its background.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.notification

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class NotificationStyle(
    val icon: ImageVector,
    val iconTint: Color,
    val iconBackground: Color,
)
