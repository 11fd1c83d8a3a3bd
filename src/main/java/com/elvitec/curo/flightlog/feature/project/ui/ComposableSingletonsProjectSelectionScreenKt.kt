/*
 * Holds shared composable lambdas for the project selection screen: a muted filter icon, an orange
 * retry label, and a filter button that fills its parent and shows that icon. Each lambda is a
 * single stored value, so every caller gets the same instance on each recomposition.
 */
package com.elvitec.curo.flightlog.feature.project.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors

object ComposableSingletonsProjectSelectionScreenKt {
    /**
     * The content description comes from string resources, so screen readers announce the
     * localized filter label.
     */
    internal val filterIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterList,
            contentDescription = stringResource(R.string.project_select_filter),
            tint = CuroColors.textMuted,
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as a Material button's content.
     */
    internal val retryText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.project_select_retry),
            color = CuroColors.coreOrange,
        )
    }

    // The filter button currently has no action.
    internal val filterButton: @Composable () -> Unit = {
        IconButton(
            onClick = {},
            modifier = Modifier.fillMaxSize(),
            content = filterIcon,
        )
    }
}
