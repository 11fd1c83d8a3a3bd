/*
 * Fills the screen with a centered progress ring above a localized "starting" label, drawn on the
 * dashboard chrome background. The system navigation bar is hidden after each composition, so the
 * splash stays full-screen while it is shown.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import com.elvitec.curo.flightlog.infrastructure.ui.findActivity
import com.elvitec.curo.flightlog.infrastructure.ui.hideSystemNavigationBar

/**
 * Cold-start brand surface with a progress ring and a "starting" label.
 * Always rendered in the dashboard chrome colors — no `isSystemInDarkTheme()` check.
 */
@Composable
fun StartupBrandSplashContent(modifier: Modifier = Modifier) {
  val view = LocalView.current
  // SideEffect runs after every successful composition or recomposition, so the bar is hidden
  // again each time this recomposes; if findActivity returns null, the ?. call skips hiding.
  SideEffect {
    view.context.findActivity()?.hideSystemNavigationBar()
  }

  // fillMaxSize comes after the caller's modifier, so the background covers all the space the
  // caller allows.
  Box(
    modifier = modifier
      .fillMaxSize()
      .background(DashboardChromeColors.main),
    contentAlignment = Alignment.Center,
  ) {
    // The horizontal padding keeps long or translated labels away from the screen edges. spacedBy
    // puts 16dp between the ring and the label.
    Column(
      modifier = Modifier.padding(horizontal = 32.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      CircularProgressIndicator(
        modifier = Modifier.size(40.dp),
        color = DashboardChromeColors.orange,
        strokeWidth = 3.dp,
      )
      // TextAlign.Center keeps each wrapped line of the label centered under the ring, not just
      // the text block as a whole.
      Text(
        text = stringResource(R.string.oauth_app_starting),
        color = DashboardChromeColors.text,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
      )
    }
  }
}
