/*
 * Renders a full-screen gate for when there is no internet connection, offering a retry or a
 * switch to offline login. NoInternetOfflineGateScreen owns one piece of state, isRetrying, and
 * passes it down to OfflineGateCard, which draws the content and buttons. Tapping retry sets the
 * flag and then calls the caller's onRetry. While the flag is true, a dimming spinner overlay
 * covers the screen and both buttons are disabled. Only the timeout effect clears the flag, so the
 * caller's retry result does not end the busy state.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import kotlinx.coroutines.delay

/**
 * How long the busy state lasts after a retry tap, whether or not the caller's work has finished:
 * 5_000 ms, so the spinner shows and the buttons stay disabled for five seconds.
 */
private const val OFFLINE_GATE_RETRY_TIMEOUT_MS = 5_000L

/**
 * Alpha of the overlay tint drawn over the background photo; at 0.82 the overlay colour dominates
 * and the image shows through faintly.
 */
private const val OFFLINE_GATE_BACKGROUND_OVERLAY_ALPHA = 0.82f

/**
 * Stateless toward the caller apart from the internal retry flag; the caller reacts to the two
 * callbacks, for example by navigating away once a connection is found.
 */
@Composable
fun NoInternetOfflineGateScreen(
    onRetry: () -> Unit,
    onUseOfflineLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember rather than rememberSaveable, so the flag returns to false whenever this
    // composable re-enters composition, including after activity recreation.
    var isRetrying by remember { mutableStateOf(false) }
    // Clears the retrying state after a fixed timeout.
    LaunchedEffect(isRetrying) {
        // Covers the first composition and the relaunch after the reset below; without this guard,
        // the false state would also wait and then write false again.
        if (!isRetrying) return@LaunchedEffect
        delay(OFFLINE_GATE_RETRY_TIMEOUT_MS)
        // Changing the key relaunches the effect, which then exits at the guard above.
        isRetrying = false
    }

    // Shared sizing values also used by the login screens; the card reads the same object.
    val metrics = LoginLayoutMetrics
    Surface(
        modifier = modifier.fillMaxSize(),
        color = CuroColors.backgroundOverlay,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Bottom layer of the Box stack; Crop fills the screen without letterboxing, and the
            // image is decorative, so it has no content description.
            Image(
                painter = painterResource(id = R.drawable.background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Second layer, tinting the photo so the card stays readable.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(CuroColors.backgroundOverlay.copy(alpha = OFFLINE_GATE_BACKGROUND_OVERLAY_ALPHA)),
            )
            // statusBarsPadding keeps the content below the system status bar before the screen
            // padding is applied.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .padding(
                        horizontal = metrics.screenPaddingHorizontal,
                        vertical = metrics.screenPaddingVertical,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives this Box all the column's height, so Alignment.Center centres
                // the card both ways.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    OfflineGateCard(
                        isRetrying = isRetrying,
                        onRetry = { isRetrying = true; onRetry() },
                        onUseOfflineLogin = onUseOfflineLogin,
                        modifier = Modifier.widthIn(max = metrics.offlineGateCardMaxWidth).fillMaxWidth(),
                    )
                }
            }
            // Drawn last so it sits above the card; taps are blocked by the buttons' enabled flag,
            // not by this layer.
            if (isRetrying) {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.45f)),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = CuroColors.coreOrange) }
            }
        }
    }
}

/**
 * Draws the logo, offline icon, texts and the two action buttons; it holds no state of its own and
 * only reflects isRetrying.
 */
@Composable
private fun OfflineGateCard(
    isRetrying: Boolean,
    onRetry: () -> Unit,
    onUseOfflineLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scrollState = rememberScrollState()
    val metrics = LoginLayoutMetrics
    Surface(
        modifier = modifier.verticalScroll(scrollState),
        shape = RoundedCornerShape(metrics.cardCornerRadius),
        color = DashboardChromeColors.popupBackgroundColor.copy(alpha = 0.9f),
        border = BorderStroke(width = 1.dp, color = CuroColors.cardBorder),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = metrics.offlineGateCardPaddingHorizontal,
                    vertical = metrics.offlineGateCardPaddingVertical,
                ),
            verticalArrangement = Arrangement.spacedBy(metrics.offlineGateSectionSpacing),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_logo),
                contentDescription = stringResource(id = R.string.app_name),
                modifier = Modifier.fillMaxWidth(0.72f).height(36.dp),
                contentScale = ContentScale.Fit,
            )

            // A circular badge behind the icon; the icon is 10dp smaller, which leaves a 5dp ring
            // on each side.
            Box(
                modifier = Modifier
                    .size(metrics.offlineGateIconSize)
                    .clip(CircleShape)
                    .background(DashboardChromeColors.popupBackgroundColor),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.CloudOff,
                    contentDescription = stringResource(id = R.string.offline_gate_icon_description),
                    modifier = Modifier.size(metrics.offlineGateIconSize - 10.dp),
                    tint = CuroColors.coreOrange,
                )
            }

            Text(
                text = stringResource(id = R.string.offline_gate_title),
                modifier = Modifier.fillMaxWidth(),
                color = CuroColors.textPrimary,
                textAlign = TextAlign.Center,
                style = CuroTextStyles.heading(
                    fontSize = metrics.offlineGateTitle,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 26.sp,
                ),
            )

            Text(
                text = stringResource(id = R.string.offline_gate_subtitle),
                modifier = Modifier.fillMaxWidth(),
                color = CuroColors.textMuted,
                textAlign = TextAlign.Center,
                style = CuroTextStyles.body(
                    fontSize = metrics.offlineGateSubtitle,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 18.sp,
                ),
            )

            // One flag gates both buttons, so neither retry nor offline login can start during the
            // retry window.
            val interactionsEnabled = !isRetrying
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth().height(metrics.offlineGateButtonHeight),
                enabled = interactionsEnabled,
                shape = RoundedCornerShape(metrics.buttonCornerRadius),
                colors = ButtonDefaults.buttonColors(
                    containerColor = CuroColors.coreOrange,
                    contentColor = CuroColors.textPrimary,
                ),
            ) {
                Icon(Icons.Outlined.Refresh, null, modifier = Modifier.size(metrics.iconSmall))
                Spacer(modifier = Modifier.size(4.dp))
                // Upper-casing happens here, so the string resource can use any case; Kotlin's
                // uppercase() uses invariant locale rules.
                Text(
                    text = stringResource(id = R.string.offline_gate_retry).uppercase(),
                    style = CuroTextStyles.body(fontSize = metrics.offlineGateButtonFont, fontWeight = FontWeight.SemiBold),
                )
            }

            // The secondary action uses a transparent container with a 35%-alpha border, so it
            // ranks visually below the filled retry button.
            OutlinedButton(
                onClick = onUseOfflineLogin,
                modifier = Modifier.fillMaxWidth().height(metrics.offlineGateButtonHeight),
                enabled = interactionsEnabled,
                shape = RoundedCornerShape(metrics.buttonCornerRadius),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.Transparent,
                    contentColor = CuroColors.textPrimary,
                ),
                border = BorderStroke(width = 1.dp, color = CuroColors.textPrimary.copy(alpha = 0.35f)),
            ) {
                Icon(Icons.Outlined.AccountCircle, null, modifier = Modifier.size(metrics.iconSmall))
                Spacer(modifier = Modifier.size(4.dp))
                Text(
                    text = stringResource(id = R.string.offline_gate_use_offline_login).uppercase(),
                    style = CuroTextStyles.body(fontSize = metrics.offlineGateButtonFont, fontWeight = FontWeight.SemiBold),
                )
            }
        }
    }
}

/**
 * A 320×480dp preview, checking that the card fits at a narrow portrait size.
 */
@Preview(name = "NoInternetOfflineGateScreen Portrait", widthDp = 320, heightDp = 480)
@Composable
private fun PreviewNoInternetOfflineGatePortrait() {
    CuroFlightLogTheme { NoInternetOfflineGateScreen(onRetry = {}, onUseOfflineLogin = {}) }
}

/**
 * A 640×360dp preview, where the limited height exercises the card's vertical scrolling.
 */
@Preview(name = "NoInternetOfflineGateScreen Landscape", widthDp = 640, heightDp = 360)
@Composable
private fun PreviewNoInternetOfflineGateLandscape() {
    CuroFlightLogTheme { NoInternetOfflineGateScreen(onRetry = {}, onUseOfflineLogin = {}) }
}
