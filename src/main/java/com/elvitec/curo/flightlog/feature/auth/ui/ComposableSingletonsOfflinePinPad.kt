/*
 * Holds fixed composable content for a PIN pad: a muted close icon, an empty slot and an 18 dp
 * backspace icon. Each lambda is built once, when the object is first used, so every reference
 * gets the same instance.
 */
@file:Suppress("unused")

package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

internal object ComposableSingletonsOfflinePinPad {
    /**
     * The content description comes from the cancel string resource, so screen readers announce
     * this icon as cancel.
     */
    internal val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.cancel), tint = DashboardChromeColors.textMuted) }

    /**
     * Renders nothing; it fills a composable slot that should stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    /**
     * The RowScope receiver limits this to row-scoped content slots. The icon is fixed at 18 dp
     * whatever the slot's size.
     */
    internal val backspaceIcon: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.AutoMirrored.Filled.Backspace, contentDescription = stringResource(R.string.pin_pad_backspace), modifier = Modifier.size(18.dp))
    }
}
