/*
 * Draws the offline PIN login screen: a cropped background picture under a translucent overlay,
 * then a centered column with the logo header, the saved-pilot panel and the app version label.
 * The screen holds no state of its own. Every list, flag and callback, including the suspend
 * verifier, is handed unchanged to SavedPilotListPanel. Two previews render it with stub pilots in
 * landscape and portrait.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.feature.shell.ui.AppVersionLabel
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles

/**
 * At 0.82 the overlay is mostly opaque, so roughly 18% of the background picture shows through it.
 */
private const val OFFLINE_LOGIN_BACKGROUND_OVERLAY_ALPHA = 0.82f

/**
 * Applied to the width that BoxWithConstraints reports after its padding. For example, 900.dp
 * available gives a 600.dp panel.
 */
private const val OfflineLoginPanelWidthFraction = 0.6666667f

/**
 * verifyOfflineLogin takes two nullable strings and one non-null string and returns an
 * OfflinePinLoginResult. It is never called here, only forwarded, as are isLoading and the
 * optional onRemoveProfile.
 */
@Composable
fun OfflinePinLoginScreen(
    pilots: List<PilotProfile>,
    accounts: List<UserIdentity>,
    onVerified: () -> Unit,
    onCancel: () -> Unit,
    onContinueWithCuro: () -> Unit,
    verifyOfflineLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onRemoveProfile: (suspend (String?, String?) -> Unit)? = null
) {
    // Spacing, sizes and font sizes all come from LoginLayoutMetrics, so changing that object
    // changes this layout.
    val metrics = LoginLayoutMetrics

    // The Surface color is painted first, and the cropped image then covers the whole area above
    // it.
    Surface(
        modifier = modifier.fillMaxSize(),
        color = CuroColors.backgroundOverlay
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // A null contentDescription makes accessibility services skip the image. Crop scales
            // it to fill the screen and trims whatever overflows.
            Image(
                painter = painterResource(R.drawable.background),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )

            // Declared after the Image so it draws on top of it; swapping the two would hide the
            // dimming behind the picture.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        CuroColors.backgroundOverlay.copy(
                            alpha = OFFLINE_LOGIN_BACKGROUND_OVERLAY_ALPHA
                        )
                    )
            )

            // The modifier order matters: status bar and keyboard insets are removed first, then
            // the fixed padding, so maxWidth and maxHeight describe only the space that is left.
            // When the keyboard opens, the height shrinks here.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .imePadding()
                    .padding(
                        horizontal = metrics.screenPaddingHorizontal,
                        vertical = metrics.screenPaddingVertical
                    )
            ) {
                // The pilot panel takes a fixed share of the available width
                val panelWidth = maxWidth * OfflineLoginPanelWidthFraction

                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With weight(1f) on the panel, the header, both spacers and the version label
                    // keep their natural heights, and the panel gets whatever remains.
                    OfflineLoginHeader()
                    Spacer(modifier = Modifier.height(metrics.splitSectionSpacing))
                    // The arguments are positional, so their order must match
                    // SavedPilotListPanel's parameter list exactly. Because the panel is weighted,
                    // the version label stays pinned to the bottom edge.
                    SavedPilotListPanel(
                        pilots,
                        accounts,
                        onVerified,
                        verifyOfflineLogin,
                        Modifier
                            .width(panelWidth)
                            .weight(1f),
                        isLoading,
                        onRemoveProfile,
                        onCancel,
                        onContinueWithCuro
                    )
                    // A fixed 10.dp gap that does not come from the shared metrics.
                    Spacer(modifier = Modifier.height(10.dp))
                    AppVersionLabel(
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                }
            }
        }
    }
}

/**
 * Stacks the logo above the screen title, separated by headerItemSpacing.
 */
@Composable
private fun OfflineLoginHeader(
    modifier: Modifier = Modifier
) {
    val metrics = LoginLayoutMetrics

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(metrics.headerItemSpacing)
    ) {
        // The logo box is 72% of the header width and 1.6 times logoSize tall. Fit keeps the
        // logo's aspect ratio inside that box.
        Image(
            painter = painterResource(R.drawable.ic_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .height(metrics.logoSize * 1.6f),
            contentScale = ContentScale.Fit
        )
        Text(
            text = stringResource(R.string.offline_pin_login_title),
            style = CuroTextStyles.heading(
                fontSize = metrics.fontBrandTitle,
                fontWeight = FontWeight.Bold
            ),
            color = CuroColors.textPrimary
        )
    }
}

/**
 * No heightDp is set, so the preview uses its default size and shows two saved pilots.
 */
@Preview(showBackground = true, name = "Offline Login Landscape")
@Composable
private fun PreviewOfflinePinLoginLandscape() {
    CuroFlightLogTheme {
        // The verifier stub always returns Success, whatever PIN is
        // entered, so the preview never shows an error state.
        OfflinePinLoginScreen(
            pilots = listOf(
                PilotProfile(
                    id = "preview-pilot-1",
                    displayName = "Taylor Pilot",
                    email = null
                ),
                PilotProfile(
                    id = "preview-pilot-2",
                    displayName = "Alex Aviator",
                    email = null
                )
            ),
            accounts = emptyList(),
            onVerified = {},
            onCancel = {},
            onContinueWithCuro = {},
            verifyOfflineLogin = { _, _, _ ->
                OfflinePinLoginResult.Success
            }
        )
    }
}

/**
 * Uses a fixed 812dp height with a single pilot. The verifier stub returns Success for any input,
 * as in the landscape preview.
 */
@Preview(showBackground = true, heightDp = 812, name = "Offline Login Portrait")
@Composable
private fun PreviewOfflinePinLoginPortrait() {
    CuroFlightLogTheme {
        OfflinePinLoginScreen(
            pilots = listOf(
                PilotProfile(
                    id = "preview-pilot-1",
                    displayName = "Taylor Pilot",
                    email = null
                )
            ),
            accounts = emptyList(),
            onVerified = {},
            onCancel = {},
            onContinueWithCuro = {},
            verifyOfflineLogin = { _, _, _ ->
                OfflinePinLoginResult.Success
            }
        )
    }
}
