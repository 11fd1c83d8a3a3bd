/*
 * Shows the app version as small, muted text by formatting a fixed version string into a localized
 * string resource.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/** App version footer in a muted label style. */
@Composable
fun AppVersionLabel(modifier: Modifier = Modifier) {
  // The version is a literal, passed as the resource's format argument.
  Text(
    text = stringResource(R.string.app_version_label, "1.0.0-beta.17"),
    style = MaterialTheme.typography.labelSmall,
    color = DashboardChromeColors.textMuted,
    modifier = modifier,
  )
}
