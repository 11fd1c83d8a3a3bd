/*
 * Holds one stored composable that draws the notification host's 14 dp close icon in the muted
 * text color.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.notification

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors

/**
 * Shared composable content for the notification host's dismiss icon.
 */
object ComposableSingletonsInAppNotificationHost {
    /**
     * The lambda is created once on the object, so every caller gets the same instance.
     */
    internal val `lambda-1`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Dismiss",
            modifier = Modifier.size(14.dp),
            tint = CuroColors.textMuted,
        )
    }
}
