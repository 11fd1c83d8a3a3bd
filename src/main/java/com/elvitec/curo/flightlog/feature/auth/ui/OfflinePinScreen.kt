/*
 * Collects an offline PIN with two surfaces: a card that shows the entered digits, a warning and a
 * primary button, and a keypad dialog that edits the PIN held in local state. keypadShown switches
 * between them: entering the last digit or dismissing the dialog shows the card, and tapping the
 * digit group or a rejected save reopens the keypad. Saving calls the caller's suspend onSavePin
 * in a coroutine from rememberCoroutineScope, and the saving flag locks the button and keypad
 * until it returns. If a stored PIN passes OfflinePinRules and no new one is required, the card
 * offers a plain continue path instead of a save. A header composable supplies the title block,
 * and a preview renders the screen inside the app theme.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFlightLogTheme
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

import kotlinx.coroutines.launch

/**
 * Four-digit offline PIN entry with a keypad dialog.
 * The PIN is saved through [onSavePin]; [onContinue] runs once it is accepted.
 */
@Composable
fun OfflinePinScreen(
    existingPin: String,
    onSavePin: suspend (String) -> Boolean,
    onContinue: () -> Unit,
    /** When true, a valid [existingPin] is ignored and a new PIN must be entered. */
    requireNewPin: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // metrics is the shared LoginLayoutMetrics object; every size, padding and spacing below is
    // read from it, so layout changes belong there rather than in this function.
    val metrics = LoginLayoutMetrics
    // The scope belongs to this composition, so a save still in flight is cancelled if the screen
    // leaves composition before onSavePin returns.
    val coroutineScope = rememberCoroutineScope()
    // This is recomputed on every recomposition from the arguments and is not remembered, so a
    // caller that passes a new existingPin or requireNewPin changes the button branch at once.
    // requireNewPin short-circuits the check, so even a stored PIN that passes OfflinePinRules is
    // treated as absent.
    val pinAlreadySet = !requireNewPin && OfflinePinRules.isValid(existingPin)
    // The PIN being typed starts empty on each new composition and is never pre-filled from
    // existingPin, so the stored value is never shown in the digit boxes.
    var pin by remember { mutableStateOf("") }
    // The error flag is raised only by a failed validation or a rejected save, and any keypad
    // input lowers it again.
    var invalidShown by remember { mutableStateOf(false) }
    // saving is true only while onSavePin is suspended; it disables the save button through
    // canSave and the keypad through its enabled argument.
    var saving by remember { mutableStateOf(false) }
    /** The keypad opens right away unless a valid PIN is already stored. */
    var keypadShown by remember { mutableStateOf(!pinAlreadySet) }

    // Both conditions must hold for the save button to be enabled, so a PIN that fails
    // OfflinePinRules or a save already running keeps it greyed out.
    val canSave = OfflinePinRules.isValid(pin) && !saving
    // The string is resolved only while the error flag is set, and the same value feeds both the
    // card's error line and the keypad dialog, so the two always show the same message.
    val invalidMessage = if (invalidShown) stringResource(R.string.offline_pin_invalid_length) else null

    // The card is drawn only while the keypad is hidden; the dialog itself is composed after the
    // background block, so the background stays in place whichever surface is active.
    AuthFlowBackground(modifier = modifier) {
        if (!keypadShown) {
            BoxWithConstraints(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .navigationBarsPadding(),
            ) {
                // Vertical scrolling keeps the card reachable on short screens or with large font
                // scaling, while the centre alignment places it in the middle when it fits.
                Column(
                    modifier =
                        Modifier
                            .align(Alignment.Center)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                horizontal = metrics.screenPaddingHorizontal,
                                vertical = metrics.screenPaddingVertical,
                            ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(metrics.innerBlockSpacing),
                ) {
                    // The card takes 92 percent of the available width, capped at
                    // offlineGateCardMaxWidth; on a phone 400 dp wide it is about 368 dp, unless
                    // the cap is smaller.
                    Surface(
                        modifier =
                            Modifier
                                .widthIn(max = metrics.offlineGateCardMaxWidth)
                                .fillMaxWidth(0.92f),
                        shape = RoundedCornerShape(metrics.offlinePinCardCornerRadius),
                        color = DashboardChromeColors.popupBackgroundColor,
                        border = BorderStroke(1.dp, CuroColors.cardBorder),
                        tonalElevation = 0.dp,
                        shadowElevation = 0.dp,
                    ) {
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = metrics.offlinePinCardPaddingHorizontal,
                                        vertical = metrics.offlinePinCardPaddingVertical,
                                    ),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(metrics.offlinePinSectionSpacing),
                        ) {
                            // The title and subtitle sizes are passed explicitly here, though they
                            // equal the defaults of OfflinePinHeaderSection.
                            OfflinePinHeaderSection(
                                title = stringResource(R.string.offline_pin_reveal_title),
                                subtitle = stringResource(R.string.offline_pin_reveal_subtitle),
                                titleSize = metrics.offlinePinTitle,
                                subtitleSize = metrics.offlinePinSubtitle,
                                weight = FontWeight.Bold,
                            )

                            // This note appears only when a valid stored PIN is being kept, and it
                            // sits above the digit group so the user knows a PIN already exists.
                            if (pinAlreadySet) {
                                Text(
                                    text = stringResource(R.string.offline_pin_already_set),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = CuroColors.textMuted,
                                    textAlign = TextAlign.Center,
                                    style = CuroTextStyles.body(metrics.offlinePinSubtitle),
                                )
                            }

                            // The digit group is the only way back to the keypad from the card;
                            // tapping it sets keypadShown, which hides this card and opens the
                            // dialog.
                            OfflinePinDigitGroup(
                                pin,
                                invalidShown,
                                Modifier.fillMaxWidth(),
                                isFocused = keypadShown,
                                onClick = { keypadShown = true },
                                boxSize = metrics.offlinePinDigitBoxSize,
                                digitTextSize = metrics.offlinePinDigitFont,
                                spacing = metrics.offlinePinDigitGap,
                            )

                            // The message appears only when the error flag is set; it is cleared
                            // on the next digit or backspace in the keypad.
                            if (invalidMessage != null) {
                                Text(
                                    text = invalidMessage,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = CuroColors.coreOrange,
                                    textAlign = TextAlign.Center,
                                    style = CuroTextStyles.body(12.sp),
                                )
                            }

                            HorizontalDivider(
                                modifier = Modifier.padding(vertical = 2.dp),
                                color = CuroColors.fieldBorder.copy(alpha = 0.5f),
                            )

                            // The warning is always shown, whichever button follows it.
                            OfflinePinWarningInline()

                            // Continue is offered only while nothing has been typed; once the user
                            // enters any digit, the save branch replaces it, so editing a stored
                            // PIN always goes through onSavePin.
                            if (pinAlreadySet && pin.isEmpty()) {
                                // This button calls onContinue directly without calling onSavePin,
                                // so the stored PIN is kept unchanged.
                                Button(
                                    onClick = onContinue,
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(metrics.offlinePinButtonHeight),
                                    enabled = !saving,
                                    shape = RoundedCornerShape(10.dp),
                                    colors =
                                        ButtonDefaults.buttonColors(
                                            containerColor = CuroColors.coreOrange,
                                            contentColor = CuroColors.textPrimary,
                                        ),
                                    contentPadding = PaddingValues(horizontal = 10.dp),
                                ) {
                                    Text(
                                        text = stringResource(R.string.offline_pin_got_it_continue),
                                        style = CuroTextStyles.body(metrics.offlinePinButton, FontWeight.SemiBold),
                                    )
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                        contentDescription = null,
                                        modifier =
                                            Modifier
                                                .padding(start = 4.dp)
                                                .size(metrics.splitIconSmall),
                                    )
                                }
                            } else {
                                // The click rechecks the PIN before saving; a PIN that fails
                                // OfflinePinRules shows the error and reopens the keypad without
                                // calling onSavePin.
                                Button(
                                    onClick = {
                                        if (!OfflinePinRules.isValid(pin)) {
                                            // Reopening the keypad together with the error lets
                                            // the user correct the digits straight away rather
                                            // than hunting for the digit group.
                                            invalidShown = true
                                            keypadShown = true
                                            return@Button
                                        }
                                        coroutineScope.launch {
                                            // Setting saving before the call disables the button
                                            // and keypad, so a second tap cannot start a parallel
                                            // save while the first is suspended.
                                            saving = true
                                            // A false result is treated like invalid input: the
                                            // PIN stays as typed, the error shows, and the keypad
                                            // reopens for changes.
                                            val accepted = onSavePin(pin)
                                            // saving is cleared before the branch, so the button
                                            // and keypad are enabled again by the time the keypad
                                            // reopens on rejection.
                                            saving = false
                                            if (accepted) {
                                                // onContinue runs only after onSavePin returned
                                                // true, so navigation never gets ahead of a failed
                                                // save.
                                                onContinue()
                                            } else {
                                                invalidShown = true
                                                keypadShown = true
                                            }
                                        }
                                    },
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .height(metrics.offlinePinButtonHeight),
                                    enabled = canSave,
                                    shape = RoundedCornerShape(10.dp),
                                    colors =
                                        ButtonDefaults.buttonColors(
                                            containerColor = CuroColors.coreOrange,
                                            contentColor = CuroColors.textPrimary,
                                            disabledContainerColor = CuroColors.continueDisabledBackground,
                                            disabledContentColor = CuroColors.continueDisabledContent,
                                        ),
                                    contentPadding = PaddingValues(horizontal = 10.dp),
                                ) {
                                    Text(
                                        text = stringResource(R.string.offline_pin_save_continue),
                                        style = CuroTextStyles.body(metrics.offlinePinButton, FontWeight.SemiBold),
                                    )
                                    // The arrow icon is hidden while saving, which is the only
                                    // visual sign on the button that a save is running.
                                    if (!saving) {
                                        Icon(
                                            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                            contentDescription = null,
                                            modifier =
                                                Modifier
                                                    .padding(start = 4.dp)
                                                    .size(metrics.splitIconSmall),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog reads pin and invalidShown from this function's state, so digits typed there show
    // up in the card's digit group when the dialog closes.
    if (keypadShown) {
        OfflinePinKeypadDialog(
            title = stringResource(R.string.offline_pin_login_label),
            subtitle = stringResource(R.string.offline_pin_reveal_subtitle),
            pin = pin,
            onDismiss = { keypadShown = false },
            onDigit = { digit ->
                pin = appendOfflinePinDigit(pin, digit)
                invalidShown = false
                if (pin.length == OfflinePinRules.LENGTH) {
                    // For example, with "123" entered, the digit 4 makes the length equal to
                    // LENGTH, so the dialog closes and the card appears with the save button
                    // enabled if the PIN passes OfflinePinRules.
                    keypadShown = false
                }
            },
            onBackspace = {
                pin = deleteOfflinePinDigit(pin)
                invalidShown = false
            },
            showError = invalidShown,
            error = invalidMessage,
            enabled = !saving,
        )
    }
}

/** Centered title and subtitle block for the offline PIN screen. */
@Composable
fun OfflinePinHeaderSection(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleSize: TextUnit = LoginLayoutMetrics.offlinePinTitle,
    subtitleSize: TextUnit = LoginLayoutMetrics.offlinePinSubtitle,
    weight: FontWeight = FontWeight.Bold,
) {
    // Defaults come from the same metrics object, so callers that pass no sizes get the offline
    // PIN title and subtitle sizes.
    val metrics = LoginLayoutMetrics
    // fillMaxWidth is added after the caller's modifier, so the column fills its parent even when
    // a width is not requested.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(metrics.headerItemSpacing),
    ) {
        Text(
            text = title,
            style = CuroTextStyles.heading(titleSize, weight),
            color = DashboardChromeColors.text,
            textAlign = TextAlign.Center,
        )
        // The subtitle fills the width so that centred text wraps across the whole column rather
        // than shrinking to its content.
        Text(
            text = subtitle,
            style = CuroTextStyles.body(subtitleSize),
            color = DashboardChromeColors.textMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * The dark background colour gives the preview a backdrop behind the screen.
 */
@Preview(showBackground = true, backgroundColor = 0xFF0A0A0A)
@Composable
private fun PreviewOfflinePinScreen() {
    CuroFlightLogTheme {
        // The preview passes a save callback that accepts every PIN and a continue callback that
        // does nothing, so the screen can be exercised in the preview without a repository.
        OfflinePinScreen(existingPin = "", onSavePin = { true }, onContinue = {})
    }
}
