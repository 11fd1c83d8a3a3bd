/*
 * Shows a centered sign-in confirmation card with a simulated three-second setup progress bar that
 * holds back the action button until it finishes. LoginSuccessScreen owns the progress state. It
 * uses that state, the identity and userImageUrl to pick one of two button layouts.
 * LoginSuccessUserPanel, LoginSuccessProgressSection and LoginSuccessAvatar hold no state and only
 * render what they are given. Every navigation goes through one of the three callbacks, chosen by
 * whether the identity's offline PIN passes OfflinePinRules. Because the state is held with
 * remember and not saved, the progress starts again from zero whenever the screen re-enters
 * composition.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroLinearProgressBar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import kotlinx.coroutines.delay

// Login success dialog - 50% width (320..480dp), scrollable
@Composable
fun LoginSuccessScreen(
    userIdentity: UserIdentity?,
    userImageUrl: String?,
    onLoginAgain: () -> Unit,
    onNavigateToOfflinePin: () -> Unit,
    onContinueToDashboard: () -> Unit = onNavigateToOfflinePin,
    modifier: Modifier = Modifier
) {
    // State for progress loading - 3 seconds
    var progress by remember { mutableFloatStateOf(0f) }
    // Set only after the loop ends. Together with currentUser it decides whether the button is
    // enabled and which layout branch is shown.
    var isProgressComplete by remember { mutableStateOf(false) }

    // Progress loading effect (3 seconds = 30 steps * 100ms)
    LaunchedEffect(Unit) {
        // i runs 0..29 and progress is written before each delay, so the bar shows 1/30 at once
        // and reaches 1.0 on the last pass. The effect is keyed on Unit, so recomposition does not
        // restart it; only leaving and re-entering composition does.
        for (i in 0..29) {
            progress = (i + 1) / 30f
            delay(100L)
        }
        // Reached after one more 100ms delay once progress already reads 1.0, so the button keeps
        // its loading look for about 3 seconds in total.
        isProgressComplete = true
    }

    val currentUser = userIdentity
    // A null identity or a null PIN becomes an empty string before validation. The result picks
    // both the button label and the callback the button calls.
    val hasOfflinePin = OfflinePinRules.isValid(currentUser?.offlinePin.orEmpty())
    // Despite its name, this flag is used as the enabled state of the default button. It is true
    // only once progress has completed and an identity exists.
    val showLoginAgainOnly = isProgressComplete && currentUser != null
    // Selects the alternate layout: progress complete, no identity, and a non-blank userImageUrl.
    // With no identity and a blank userImageUrl, the default branch stays in place, but its button
    // remains disabled.
    val showContinueToDashboard =
        isProgressComplete && currentUser == null && !userImageUrl.isNullOrBlank()

    AuthFlowBackground(modifier = modifier) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Half the available width, clamped to 320..480dp. An 800dp window gives 400dp, a
            // 500dp window gives 250 raised to 320, and a 1200dp window gives 600 capped at 480.
            val dialogWidth = (maxWidth * 0.5f).coerceIn(320.dp, 480.dp)
            // Height is capped at 88% of the window. The inner Column scrolls, so taller content
            // is reached by scrolling instead of being cut off.
            val maxDialogHeight = maxHeight * 0.88f
            // The shadow uses the same 16dp rounded shape as the Surface, so its outline follows
            // the card corners.
            Surface(
                modifier =
                    Modifier
                        .width(dialogWidth)
                        .heightIn(max = maxDialogHeight)
                        .align(Alignment.Center)
                        .shadow(20.dp, RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, CuroColors.cardBorder),
            ) {
                Column(
                    modifier =
                        Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxWidth()
                            .padding(horizontal = 22.dp, vertical = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // shadow comes before clip in the chain, so the glow is drawn around the
                    // circle rather than clipped away by it.
                    Box(
                        modifier =
                            Modifier
                                .size(36.dp)
                                .shadow(
                                    elevation = 10.dp,
                                    shape = CircleShape,
                                    spotColor = CuroColors.successIconGlow,
                                ).clip(CircleShape)
                                .background(CuroColors.coreOrange),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = CuroColors.textPrimary,
                        )
                    }

                    Text(
                        text = stringResource(R.string.login_success_title),
                        color = CuroColors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.8.sp,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                    )

                    // Receives the identity, not userImageUrl. The avatar inside takes its URL
                    // from the identity itself.
                    LoginSuccessUserPanel(
                        userIdentity = currentUser,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // Gets the raw fraction each time the loop writes it, so this section
                    // recomposes every 100ms during the 3 seconds.
                    LoginSuccessProgressSection(
                        progress = progress,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    if (showContinueToDashboard) {
                        // Shows the userImageUrl string itself as orange text. The fallback is
                        // needed only because the non-blank check lives in a separate val, so no
                        // smart cast applies here.
                        Text(
                            text = userImageUrl ?: "",
                            color = CuroColors.coreOrange,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center,
                        )

                        // In this branch the button is always enabled and always calls
                        // onLoginAgain, whatever the progress or the PIN.
                        Button(
                            onClick = onLoginAgain,
                            modifier = Modifier.fillMaxWidth().height(44.dp),
                            colors =
                                ButtonDefaults.buttonColors(
                                    containerColor = CuroColors.continueEnabledBackground,
                                    contentColor = CuroColors.textPrimary,
                                ),
                            shape = RoundedCornerShape(10.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.login_again),
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.6.sp,
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    } else {
                        // Used while progress runs, and afterwards whenever the alternate layout
                        // is not chosen. A valid PIN calls onContinueToDashboard, otherwise
                        // onNavigateToOfflinePin is called. onContinueToDashboard defaults to
                        // onNavigateToOfflinePin when the caller passes nothing, so both outcomes
                        // can reach the same callback.
                        Button(
                            onClick = {
                                if (hasOfflinePin) {
                                    onContinueToDashboard()
                                } else {
                                    onNavigateToOfflinePin()
                                }
                            },
                            enabled = showLoginAgainOnly,
                            modifier = Modifier.fillMaxWidth().height(44.dp),
                            colors =
                                ButtonDefaults.buttonColors(
                                    containerColor = CuroColors.coreOrange,
                                    contentColor = CuroColors.textOnOrange,
                                    disabledContainerColor = CuroColors.continueDisabledBackground,
                                    disabledContentColor = CuroColors.continueDisabledContent,
                                ),
                            shape = RoundedCornerShape(10.dp),
                        ) {
                            // Keyed on progress completion, not on enabled. With no identity and a
                            // blank userImageUrl, the label and arrow therefore appear on a
                            // disabled button.
                            if (!isProgressComplete) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    strokeWidth = 2.dp,
                                    color = CuroColors.continueDisabledContent,
                                )
                            } else {
                                // The label follows the same hasOfflinePin value as onClick, so
                                // the text always matches the callback the button will call.
                                Text(
                                    text =
                                        stringResource(
                                            if (hasOfflinePin) {
                                                R.string.login_continue_to_dashboard
                                            } else {
                                                R.string.login_set_offline_pin
                                            },
                                        ),
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = 0.6.sp,
                                    style = MaterialTheme.typography.labelLarge,
                                )
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = null,
                                    modifier = Modifier.padding(start = 6.dp).size(18.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the user's avatar, name and optional email. When the identity is null, it renders a
 * static skeleton of an icon and two bars instead.
 */
@Composable
private fun LoginSuccessUserPanel(
    userIdentity: UserIdentity?,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(10.dp),
        color = CuroColors.fieldBackground,
        border = BorderStroke(1.dp, CuroColors.fieldBorder),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (userIdentity != null) {
                LoginSuccessAvatar(
                    userImageUrl = userIdentity.imageUrl,
                )
                // weight(1f) gives the text column the row width left after the 36dp avatar and
                // 10dp spacing. maxLines = 1 clips the name and email against that width.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = userIdentity.name,
                        color = CuroColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The email line is left out entirely when displayEmailOrNull yields null,
                    // leaving only the name.
                    userIdentity.displayEmailOrNull?.let { email ->
                        Text(
                            text = email,
                            color = CuroColors.textMuted,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else {
                // Placeholder avatar and text lines while no identity is available
                Box(
                    modifier =
                        Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(DashboardChromeColors.popupBackgroundColor),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Person,
                        contentDescription = null,
                        tint = CuroColors.textMuted,
                        modifier = Modifier.size(20.dp),
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The two bars, at 55% and 40% of the column width, stand in for the name and
                    // email lines. They are plain shapes with no animation.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth(0.55f)
                                .height(10.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(CuroColors.fieldBorder),
                    )
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth(0.4f)
                                .height(8.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(CuroColors.fieldBorder),
                    )
                }
            }
        }
    }
}

/**
 * Shows a label, the bar and a percentage. The percentage is derived here from the same fraction
 * the bar receives.
 */
@Composable
private fun LoginSuccessProgressSection(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = stringResource(R.string.login_setup_offline_access),
            color = CuroColors.textLabel,
            letterSpacing = 0.4.sp,
            style = MaterialTheme.typography.labelSmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The two colors are passed by position after the named modifier, so they must keep
            // the order of the bar's own parameters.
            CuroLinearProgressBar(
                progress = progress,
                modifier = Modifier.weight(1f),
                CuroColors.progressTrack,
                CuroColors.progressFill,
            )
            // The percentage truncates rather than rounds: 1/30 gives 3, 7/30 gives 23, and 30/30
            // gives 100. coerceIn keeps it within 0..100 even for a fraction outside 0..1. The
            // fixed 40dp width stops the bar from resizing as the number of digits changes.
            Text(
                text =
                    stringResource(
                        R.string.login_setup_progress_percent,
                        (progress * 100).toInt().coerceIn(0, 100),
                    ),
                color = CuroColors.coreOrange,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.End,
                modifier = Modifier.width(40.dp),
            )
        }
    }
}

/**
 * Draws a 36dp rounded-square avatar. It starts a Coil image request only when a non-blank URL is
 * present.
 */
@Composable
private fun LoginSuccessAvatar(
    userImageUrl: String?,
    modifier: Modifier = Modifier,
) {
    // Trimming first means a whitespace-only URL such as "  " becomes empty and is treated as
    // absent, so no load is attempted.
    val imageUrl = userImageUrl?.trim()?.takeIf { it.isNotEmpty() }
    Box(
        modifier =
            modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(DashboardChromeColors.popupBackgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // With no URL, the same person icon used by the placeholder is shown and no request is
        // started.
        if (imageUrl == null) {
            Icon(
                imageVector = Icons.Filled.Person,
                contentDescription = null,
                tint = CuroColors.textMuted,
                modifier = Modifier.size(20.dp),
            )
        } else {
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            ) {
                // painter.state changes as the request progresses, and this content lambda
                // recomposes with it.
                val state = painter.state
                // Only Success draws the image. Loading, error and empty states all fall back to
                // the person icon, so a failed download looks the same as a missing URL.
                when (state) {
                    is AsyncImagePainter.State.Success -> {
                        // Draws the painter that SubcomposeAsyncImage has already loaded, filling
                        // the 36dp avatar box through fillMaxSize.
                        SubcomposeAsyncImageContent()
                    }

                    else -> {
                        Icon(
                            imageVector = Icons.Filled.Person,
                            contentDescription = null,
                            tint = CuroColors.textMuted,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }
            }
        }
    }
}
