/*
 * Shows a modal card for changing the offline PIN, or for setting one when isReset is false. The
 * current PIN is asked for only in reset mode. Digits are entered only through a separate keypad
 * dialog, and keypadTarget chooses which field it edits. Save checks both fields locally, then
 * runs onResetPin in a coroutine and turns the result into error flags, cleared fields or
 * dismissal. While isSaving is true, every way of dismissing or editing is blocked until the
 * result comes back.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import kotlinx.coroutines.launch

@Composable
fun ResetPinDialog(
    onDismiss: () -> Unit,
    onResetPin: suspend (String, String) -> ResetOfflinePinResult,
    modifier: Modifier = Modifier,
    isReset: Boolean = true
) {
    // The launched save is tied to this composition, so it is cancelled if the dialog leaves
    // composition mid-save; the dismiss paths below are blocked while saving for that reason.
    val scope = rememberCoroutineScope()
    var currentPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    // Null means the keypad dialog is closed; otherwise it names the field whose digits the keypad
    // edits.
    var keypadTarget by remember { mutableStateOf<ResetPinField?>(null) }
    // Both current-PIN flags are cleared by any edit to the current PIN and by every Save press,
    // so an error only lasts until the user reacts to it.
    var showInvalidCurrent by remember { mutableStateOf(false) }
    var showIncorrectCurrent by remember { mutableStateOf(false) }
    var showInvalidNew by remember { mutableStateOf(false) }
    // Set only by a SaveFailed result, and shown under the new PIN because its entries are kept
    // for a retry.
    var saveFailed by remember { mutableStateOf(false) }
    // Blocks Save, Cancel, close, back, scrim taps and keypad input while onResetPin is pending.
    var isSaving by remember { mutableStateOf(false) }

    // In set mode the current-PIN check is skipped because !isReset is true. For example, with
    // isReset false and currentPin "", only newPin decides whether Save is enabled.
    val isValid = OfflinePinRules.isValid(newPin) && (!isReset || OfflinePinRules.isValid(currentPin)) && !isSaving
    // The server-side mismatch message wins over the local length message if both flags are
    // somehow set.
    val currentError = when {
        showIncorrectCurrent -> stringResource(R.string.offline_pin_login_error)
        showInvalidCurrent -> stringResource(R.string.offline_pin_invalid_length)
        else -> null
    }
    // A save failure outranks the length message, so the user sees why a valid PIN did not stick.
    val newError = when {
        saveFailed -> stringResource(R.string.reset_pin_save_failed)
        showInvalidNew -> stringResource(R.string.offline_pin_invalid_length)
        else -> null
    }

    // System back dismisses only when idle, so a running save is never cancelled by leaving
    // composition.
    BackHandler(onBack = { if (!isSaving) onDismiss() })

    AuthFlowBackground(modifier = modifier) {
        // The full-screen box acts as a scrim. A tap anywhere outside the card dismisses unless
        // saving, and indication = null suppresses the ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { if (!isSaving) onDismiss() }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The card takes 92% of the width up to the metrics maximum. Its no-op clickable
            // consumes taps so they do not fall through to the scrim's dismiss handler.
            Surface(
                modifier = Modifier
                    .widthIn(max = LoginLayoutMetrics.offlineGateCardMaxWidth)
                    .fillMaxWidth(0.92f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {}
                    ),
                shape = RoundedCornerShape(16.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, DashboardChromeColors.border),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The header's 36dp end padding reserves room for the 36dp close button
                    // overlaid at TopEnd, so long titles do not run under it.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                        OfflinePinHeaderSection(
                            title = stringResource(if (isReset) R.string.reset_pin_dialog_title else R.string.set_pin_dialog_title),
                            subtitle = stringResource(if (isReset) R.string.reset_pin_dialog_subtitle else R.string.set_pin_dialog_subtitle),
                            titleSize = 18.sp,
                            subtitleSize = 13.sp,
                            weight = FontWeight.Bold,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(end = 36.dp)
                        )
                        // onDismiss is passed directly here, and enabled = !isSaving is what keeps
                        // it from firing mid-save.
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(36.dp),
                            enabled = !isSaving
                        ) {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = stringResource(R.string.common_close),
                                modifier = Modifier.size(20.dp)
                            )
                        }
                    }

                    // The current-PIN group and its error exist only in reset mode, so in set mode
                    // only the new PIN is visible.
                    if (isReset) {
                        // Tapping the group opens the keypad on this field, and isFocused
                        // highlights it while the keypad targets it.
                        OfflinePinDigitGroup(
                            value = currentPin,
                            isError = showInvalidCurrent || showIncorrectCurrent,
                            modifier = Modifier.fillMaxWidth(),
                            label = stringResource(R.string.reset_pin_current_label),
                            isFocused = keypadTarget == ResetPinField.Current,
                            onClick = { keypadTarget = ResetPinField.Current },
                            labelSize = 12.sp,
                            boxSize = 44.dp,
                            digitTextSize = 18.sp,
                            spacing = 8.dp
                        )

                        if (currentError != null) {
                            Text(
                                text = currentError,
                                modifier = Modifier.fillMaxWidth(),
                                color = DashboardChromeColors.orange,
                                textAlign = TextAlign.Center,
                                style = CuroTextStyles.body(fontSize = 12.sp)
                            )
                        }
                    }

                    // The new PIN is marked in error for a length problem or a failed save,
                    // matching the precedence in newError.
                    OfflinePinDigitGroup(
                        value = newPin,
                        isError = showInvalidNew || saveFailed,
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.reset_pin_new_label),
                        isFocused = keypadTarget == ResetPinField.New,
                        onClick = { keypadTarget = ResetPinField.New },
                        labelSize = 12.sp,
                        boxSize = 44.dp,
                        digitTextSize = 18.sp,
                        spacing = 8.dp
                    )

                    if (newError != null) {
                        Text(
                            text = newError,
                            modifier = Modifier.fillMaxWidth(),
                            color = DashboardChromeColors.orange,
                            textAlign = TextAlign.Center,
                            style = CuroTextStyles.body(fontSize = 12.sp)
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 2.dp),
                        color = DashboardChromeColors.border
                    )

                    // The same warning text is shown in both modes; the string is not switched on
                    // isReset.
                    OfflinePinWarningInline(
                        message = stringResource(R.string.offline_pin_must_save_message_reset)
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cancel is disabled rather than hidden while saving, so the layout keeps
                        // its two equal-weight buttons.
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            enabled = !isSaving,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = Color.Transparent,
                                contentColor = DashboardChromeColors.text,
                                disabledContentColor = DashboardChromeColors.textMuted
                            ),
                            border = BorderStroke(1.dp, DashboardChromeColors.border),
                            contentPadding = PaddingValues(horizontal = 10.dp)
                        ) {
                            Text(stringResource(R.string.cancel))
                        }

                        // Every press first clears all four flags, so only the outcome of this
                        // attempt is shown.
                        Button(
                            onClick = {
                                showInvalidCurrent = false
                                showIncorrectCurrent = false
                                showInvalidNew = false
                                saveFailed = false
                                if (isReset && !OfflinePinRules.isValid(currentPin)) {
                                    showInvalidCurrent = true
                                    keypadTarget = ResetPinField.Current
                                } else if (!OfflinePinRules.isValid(newPin)) {
                                    showInvalidNew = true
                                    keypadTarget = ResetPinField.New
                                } else {
                                    // Reached only when both fields pass, so onResetPin receives
                                    // PINs that OfflinePinRules accepts. In set mode currentPin is
                                    // passed unchanged.
                                    scope.launch {
                                        // Setting this first flips isValid to false, which
                                        // disables Save at once and prevents a double submit.
                                        isSaving = true
                                        // Each branch clears isSaving itself before changing
                                        // anything else, so the controls are re-enabled whatever
                                        // the outcome.
                                        when (onResetPin(currentPin, newPin)) {
                                            ResetOfflinePinResult.Success -> {
                                                isSaving = false
                                                onDismiss()
                                            }
                                            // Both fields are emptied, so after a wrong current
                                            // PIN the user re-enters both. The keypad opens on
                                            // Current even outside reset mode.
                                            ResetOfflinePinResult.IncorrectCurrentPin -> {
                                                isSaving = false
                                                currentPin = ""
                                                newPin = ""
                                                showIncorrectCurrent = true
                                                showInvalidCurrent = false
                                                showInvalidNew = false
                                                saveFailed = false
                                                keypadTarget = ResetPinField.Current
                                            }
                                            // The rejection is blamed on the current PIN only if
                                            // it fails the local rule in reset mode; otherwise the
                                            // new PIN is flagged.
                                            ResetOfflinePinResult.InvalidPin -> {
                                                isSaving = false
                                                if (isReset && !OfflinePinRules.isValid(currentPin)) {
                                                    showInvalidCurrent = true
                                                    keypadTarget = ResetPinField.Current
                                                } else {
                                                    showInvalidNew = true
                                                    keypadTarget = ResetPinField.New
                                                }
                                            }
                                            // The entries are kept, and the keypad reopens on New
                                            // so a retry is one tap on Save after closing it.
                                            ResetOfflinePinResult.SaveFailed -> {
                                                isSaving = false
                                                saveFailed = true
                                                keypadTarget = ResetPinField.New
                                            }
                                        }
                                    }
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(44.dp),
                            enabled = isValid,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = DashboardChromeColors.orange,
                                contentColor = Color.White,
                                disabledContainerColor = DashboardChromeColors.iconWell,
                                disabledContentColor = DashboardChromeColors.textMuted
                            ),
                            contentPadding = PaddingValues(horizontal = 10.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.reset_pin_save),
                                style = CuroTextStyles.body(fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            )
                            // While saving, the arrow is dropped and no progress indicator takes
                            // its place; the disabled colours are the only sign of work.
                            if (!isSaving) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowForward,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(start = 4.dp)
                                        .size(LoginLayoutMetrics.iconSmall)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The keypad dialog is composed after the card, so it draws over it whenever a field is
    // targeted. It shows that field's label, digits and error.
    keypadTarget?.let { target ->
        val label = when (target) {
            ResetPinField.Current -> stringResource(R.string.reset_pin_current_label)
            ResetPinField.New -> stringResource(R.string.reset_pin_new_label)
        }
        val digits = when (target) {
            ResetPinField.Current -> currentPin
            ResetPinField.New -> newPin
        }
        val error = when (target) {
            ResetPinField.Current -> currentError
            ResetPinField.New -> newError
        }
        OfflinePinKeypadDialog(
            title = label,
            pin = digits,
            onDismiss = { keypadTarget = null },
            onDigit = { digit ->
                when (target) {
                    // Digits aimed at Current are applied only in reset mode; in set mode they are
                    // ignored and currentPin does not change.
                    ResetPinField.Current -> if (isReset) {
                        currentPin = appendOfflinePinDigit(currentPin, digit)
                        showInvalidCurrent = false
                        showIncorrectCurrent = false
                        // Once currentPin reaches OfflinePinRules.LENGTH, focus moves straight to
                        // New without closing the keypad.
                        if (currentPin.length == OfflinePinRules.LENGTH) keypadTarget = ResetPinField.New
                    }
                    ResetPinField.New -> {
                        newPin = appendOfflinePinDigit(newPin, digit)
                        showInvalidNew = false
                        saveFailed = false
                        // A complete new PIN closes the keypad so the Save button is visible.
                        if (newPin.length == OfflinePinRules.LENGTH) keypadTarget = null
                    }
                }
            },
            onBackspace = {
                when (target) {
                    ResetPinField.Current -> {
                        // Backspace on Current stays on Current even when the field is already
                        // empty.
                        currentPin = deleteOfflinePinDigit(currentPin)
                        showInvalidCurrent = false
                        showIncorrectCurrent = false
                    }
                    ResetPinField.New -> {
                        // Deleting on an empty new PIN steps back into the current PIN.
                        if (newPin.isNotEmpty() || !isReset) {
                            newPin = deleteOfflinePinDigit(newPin)
                            showInvalidNew = false
                            saveFailed = false
                        } else {
                            // Reset mode with an empty new PIN removes a digit from the current
                            // PIN and does not just move focus. For example, current "12" and new
                            // "" become current "1" with the keypad on Current.
                            currentPin = deleteOfflinePinDigit(currentPin)
                            showInvalidCurrent = false
                            showIncorrectCurrent = false
                            keypadTarget = ResetPinField.Current
                        }
                    }
                }
            },
            subtitle = stringResource(if (isReset) R.string.reset_pin_dialog_subtitle else R.string.set_pin_dialog_subtitle),
            showError = error != null,
            error = error,
            enabled = !isSaving
        )
    }
}
