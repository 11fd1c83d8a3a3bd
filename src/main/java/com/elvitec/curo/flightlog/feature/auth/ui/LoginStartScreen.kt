/*
 * Draws the login entry screen: a cropped background image under a translucent chrome-colored
 * scrim, then either an OAuth waiting view or the login panels. The caller chooses the view with
 * isOAuthAwaiting; the pilots, accounts, offline verifier and callbacks pass unchanged to the
 * panels. LoginContent measures the width left after padding and places the web sign-in panel and
 * the saved pilot panel side by side or stacked. OAuthLoadingContent is a separate full-screen
 * spinner with a message, and the previews render the screen with empty, single-pilot and awaiting
 * data.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult
import com.elvitec.curo.flightlog.domain.model.PilotProfile
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.feature.shell.ui.AppVersionLabel
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * Holds no state of its own, so what it shows depends only on its arguments. The suspend verifier
 * and the optional remove callback are passed down without being called here, so when and how
 * often they run is decided by SavedPilotListPanel.
 */
@Composable
fun LoginStartScreen(
    onSignInNewProfile: () -> Unit,
    pilots: List<PilotProfile>,
    accounts: List<UserIdentity>,
    onOfflineVerified: () -> Unit,
    verifyOfflineLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
    offlineAvailable: Boolean = false,
    isOAuthAwaiting: Boolean = false,
    isBusy: Boolean = false,
    onRemoveProfile: (suspend (String?, String?) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // The solid chrome color fills the screen, so the area stays in theme color even where the
    // image draws nothing.
    Surface(modifier = modifier.fillMaxSize(), color = DashboardChromeColors.main) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // A null contentDescription keeps the decorative background out of accessibility. Crop
            // scales the image to cover the whole box and cuts off what overflows.
            Image(
                painter = painterResource(R.drawable.background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Box draws children in order, so this scrim lies above the image and dims it to 18
            // percent visibility before any content is drawn on top.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(DashboardChromeColors.main.copy(alpha = 0.82f)),
            )

            // The branches are exclusive: while awaiting OAuth, LoginContent leaves composition,
            // so any state remembered inside the panels is lost and starts fresh when the flag
            // turns false.
            if (isOAuthAwaiting) {
                // statusBarsPadding is applied in both branches, so neither view draws under the
                // status bar.
                OAuthAwaitingScreen(modifier = Modifier.fillMaxSize().statusBarsPadding())
            } else {
                LoginContent(
                    onSignInNewProfile = onSignInNewProfile,
                    pilots = pilots,
                    accounts = accounts,
                    onOfflineVerified = onOfflineVerified,
                    verifyOfflineLogin = verifyOfflineLogin,
                    offlineAvailable = offlineAvailable,
                    onRemoveProfile = onRemoveProfile,
                    modifier = Modifier.fillMaxSize().statusBarsPadding(),
                )
            }
        }
    }
}

/**
 * Draws its own Surface rather than going through LoginStartScreen, so this view has no background
 * image or scrim. Any string resource id can replace the default message.
 */
@Composable
fun OAuthLoadingContent(
    modifier: Modifier = Modifier,
    messageResId: Int = R.string.oauth_preparing_signing,
) = Surface(modifier = modifier.fillMaxSize(), color = DashboardChromeColors.main) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                color = DashboardChromeColors.orange,
                strokeWidth = 3.dp,
            )
            Text(
                text = stringResource(messageResId),
                color = DashboardChromeColors.text,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * offlineAvailable has a default, so callers may omit it; the layout below is chosen only from the
 * measured width.
 */
@Composable
private fun LoginContent(
    onSignInNewProfile: () -> Unit,
    pilots: List<PilotProfile>,
    accounts: List<UserIdentity>,
    onOfflineVerified: () -> Unit,
    verifyOfflineLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
    offlineAvailable: Boolean = false,
    onRemoveProfile: (suspend (String?, String?) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // imePadding comes before the fixed padding, so an open soft keyboard shrinks the area first
    // and BoxWithConstraints sees the height and width left after both.
    BoxWithConstraints(
        modifier =
            modifier
                .imePadding()
                .padding(
                    horizontal = LoginLayoutMetrics.screenPaddingHorizontal,
                    vertical = LoginLayoutMetrics.screenPaddingVertical,
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        // maxWidth is measured inside the horizontal padding, so a 900 dp window is compared after
        // subtracting twice screenPaddingHorizontal, not at its full width.
        val isSideBySide = maxWidth >= LoginLayoutMetrics.splitMinWidthForSideBySide
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            LoginBrandHeader()
            Spacer(Modifier.height(LoginLayoutMetrics.splitSectionSpacing))
            if (isSideBySide) {
                // widthIn caps the row at 960 dp before fillMaxWidth, so wide screens center the
                // panels instead of stretching them. weight(1f) gives the row the height left
                // after the header, spacers and version label.
                Row(
                    modifier = Modifier.widthIn(max = 960.dp).fillMaxWidth().weight(1f),
                    horizontalArrangement =
                        Arrangement.spacedBy(LoginLayoutMetrics.splitPanelGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The two panel weights split the row width in their ratio after the panel gap
                    // is taken out.
                    LoginWebPanel(
                        onSignInNewProfile = onSignInNewProfile,
                        modifier = Modifier.weight(LoginLayoutMetrics.splitLeftPanelWeight),
                    )
                    SavedPilotListPanel(
                        pilots = pilots,
                        accounts = accounts,
                        onVerified = onOfflineVerified,
                        verifyOfflineLogin = verifyOfflineLogin,
                        modifier = Modifier.weight(LoginLayoutMetrics.splitRightPanelWeight),
                        onRemoveProfile = onRemoveProfile,
                    )
                }
            } else {
                // Stacked mode caps the width at 480 dp so the panels stay phone-width on mid-size
                // screens.
                Column(
                    modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth().weight(1f),
                    verticalArrangement =
                        Arrangement.spacedBy(LoginLayoutMetrics.splitPanelGap),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A fixed 220 dp height for the web panel leaves all the remaining column
                    // height to the saved pilot list through weight(1f).
                    LoginWebPanel(
                        onSignInNewProfile = onSignInNewProfile,
                        modifier = Modifier.fillMaxWidth().height(220.dp),
                    )
                    SavedPilotListPanel(
                        pilots = pilots,
                        accounts = accounts,
                        onVerified = onOfflineVerified,
                        verifyOfflineLogin = verifyOfflineLogin,
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        onRemoveProfile = onRemoveProfile,
                    )
                }
            }
            // The panels above take all spare height, so the version label always sits at the
            // bottom of the content.
            Spacer(Modifier.height(10.dp))
            AppVersionLabel(modifier = Modifier.padding(bottom = 6.dp))
        }
    }
}

@Composable
private fun LoginBrandHeader(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(LoginLayoutMetrics.headerItemSpacing),
    ) {
        // The logo box is 72 percent of the header width and logoSize times 1.6 tall. Fit scales
        // the image to fit inside that box and keeps its aspect ratio.
        Image(
            painter = painterResource(R.drawable.ic_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.fillMaxWidth(0.72f).height(LoginLayoutMetrics.logoSize * 1.6f),
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Every preview's verifier returns InvalidPin, so no preview can reach onOfflineVerified.
 */
@Preview(name = "Login Start Landscape", showBackground = true, widthDp = 900, heightDp = 600)
@Composable
private fun PreviewLoginStartLandscape() {
    // At 900 dp width this preview is meant to show the side-by-side layout with an empty saved
    // pilot list.
    CuroFlightLogTheme {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots = emptyList(),
            accounts = emptyList(),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ ->
                OfflinePinLoginResult.InvalidPin
            },
            isOAuthAwaiting = false,
        )
    }
}

/**
 * At 400 dp width the layout stacks; the pilot and the account share id "1" and email, so the
 * saved list has matching data to show.
 */
@Preview(name = "Login Start Portrait", showBackground = true, widthDp = 400, heightDp = 700)
@Composable
private fun PreviewLoginStartPortrait() {
    CuroFlightLogTheme {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots =
                listOf(
                    PilotProfile(
                        id = "1",
                        displayName = "Pilot One",
                        email = "pilot.one@mail.example",
                    ),
                ),
            accounts =
                listOf(
                    UserIdentity(
                        id = "1",
                        name = "Pilot One",
                        accountName = "curo_root",
                        imageUrl = null,
                        isAdmin = false,
                        demoEnabled = false,
                        offlinePin = "stored-hash",
                        email = "pilot.one@mail.example",
                    ),
                ),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ ->
                OfflinePinLoginResult.InvalidPin
            },
            isOAuthAwaiting = false,
        )
    }
}

/**
 * isOAuthAwaiting set to true renders only the waiting view above the background, so the empty
 * lists here never appear.
 */
@Preview(name = "OAuth Transition", showBackground = true, widthDp = 900, heightDp = 600)
@Composable
private fun PreviewLoginStartOAuthTransition() {
    CuroFlightLogTheme {
        LoginStartScreen(
            onSignInNewProfile = {},
            pilots = emptyList(),
            accounts = emptyList(),
            onOfflineVerified = {},
            verifyOfflineLogin = { _, _, _ ->
                OfflinePinLoginResult.InvalidPin
            },
            isOAuthAwaiting = true,
        )
    }
}
