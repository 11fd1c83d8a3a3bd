/*
 * Supplies a close icon and a cancel label for a reset-PIN dialog as composable lambdas created
 * once with the object. Both read the same cancel string, so the icon's spoken description and the
 * visible label always match.
 */
@file:Suppress("unused")

package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

internal object ComposableSingletonsResetPinDialog {
    /**
     * Same as the PIN pad's close icon: a muted tint from the dashboard chrome colours and cancel
     * as its content description.
     */
    internal val closeIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.cancel), tint = DashboardChromeColors.textMuted) }

    /**
     * The RowScope receiver limits this to row-based content slots. The text is styled through
     * CuroTextStyles.body at 13 sp semi-bold, not the ambient style.
     */
    internal val cancelLabel: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.cancel), style = CuroTextStyles.body(fontSize = 13.sp, fontWeight = FontWeight.SemiBold)) }
}
