/*
 * Renders a modal PIN entry popup: a title row with a close button, an optional subtitle, four
 * dots that fill as digits are entered, an optional error line, a numeric keypad and a spinner
 * while submitting. The dialog keeps no PIN state of its own. The caller owns `pin`, receives each
 * key press through `onDigit` or `onBackspace`, and passes the updated `pin` back in on the next
 * composition. `OfflinePinKeypadDialog` wraps `OfflinePinPad`, which lays out `PinPadKey` buttons
 * and a backspace button that share one height, border and colour set.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import com.elvitec.curo.flightlog.infrastructure.ui.hideSystemBarsImmersive

/**
 * Used by both `PinPadKey` and the backspace button, so the bottom row lines up in height with the
 * digit rows; the two gaps below space rows apart and keys within a row.
 */
private val PinPadKeyHeight = 48.dp
private val PinPadRowGap = 10.dp
private val PinPadKeyGap = 8.dp

/**
 * Popup dialog with a four-dot PIN indicator and a numeric keypad.
 */
@Composable
fun OfflinePinKeypadDialog(
    title: String,
    pin: String,
    onDismiss: () -> Unit,
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    showError: Boolean = false,
    error: String? = null,
    enabled: Boolean = true,
    submitting: Boolean = false,
) {
    // Dialog popup is a separate window: clear software keyboard and re-apply fullscreen bars.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on `Unit`, so it runs once when the dialog first enters composition, not again when
    // `pin`, `error` or `submitting` change; a null controller makes it a no-op.
    LaunchedEffect(Unit) {
        keyboardController?.hide()
    }
    // `usePlatformDefaultWidth = false` lets the `Surface` below choose its own width, and
    // `decorFitsSystemWindows = false` lets the dialog window extend under the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        val view = LocalView.current
        // `SideEffect` runs after every successful recomposition, so the window settings are
        // reapplied each time the dialog recomposes; if the view's parent is not a
        // `DialogWindowProvider`, the safe cast yields null and nothing is applied.
        SideEffect {
            (view.parent as? DialogWindowProvider)?.window?.apply {
                // A transparent window background leaves only the rounded `Surface` visible
                // instead of a rectangular window behind its corners.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                hideSystemBarsImmersive()
            }
        }
        // The `Box` fills the dialog window and centres the fixed-width `Surface`, because
        // platform default sizing was turned off above.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The caller's `modifier` comes first and the width is appended after it, so the
            // metric width is applied on top of whatever the caller passes.
            Surface(
                modifier = modifier.width(LoginLayoutMetrics.splitPinDialogWidth),
                shape = RoundedCornerShape(16.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, DashboardChromeColors.border),
            ) {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            title,
                            color = DashboardChromeColors.text,
                            style = CuroTextStyles.heading(
                                fontSize = LoginLayoutMetrics.splitWebTitle,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier.size(30.dp),
                        ) {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = "Cancel",
                                tint = DashboardChromeColors.textMuted,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                    // A null subtitle adds no row and no extra `spacedBy` gap; an empty string
                    // still adds an empty `Text` and its gap.
                    subtitle?.let {
                        Text(
                            it,
                            color = DashboardChromeColors.textMuted,
                            style = CuroTextStyles.body(LoginLayoutMetrics.splitListMeta),
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Dot `index` is filled when `pin.length > index`. For `pin = "12"`, dots
                        // 0 and 1 are orange and dots 2 and 3 use the border colour. Any pin of
                        // four or more characters shows all four dots filled.
                        repeat(4) { index ->
                            Surface(
                                Modifier.size(14.dp),
                                shape = CircleShape,
                                color = if (pin.length > index) {
                                    DashboardChromeColors.orange
                                } else {
                                    DashboardChromeColors.border
                                },
                            ) {}
                        }
                    }
                    // Both conditions must hold, so the caller can keep a message in `error` while
                    // hiding it through `showError`.
                    if (showError && error != null) {
                        Text(
                            error,
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            style = CuroTextStyles.body(LoginLayoutMetrics.splitListMeta),
                        )
                    }
                    // Submitting disables every key. Backspace also needs a non-empty `pin`: for
                    // `pin = ""` with no submit in progress, the digits are active and backspace
                    // is disabled.
                    OfflinePinPad(
                        onDigit = onDigit,
                        onBackspace = onBackspace,
                        enabled = enabled && !submitting,
                        backspaceEnabled = pin.isNotEmpty() && !submitting,
                    )
                    // The spinner is added as an extra column row below the keypad, so the card
                    // grows taller while submitting rather than covering the keys.
                    if (submitting) {
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top,
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = DashboardChromeColors.orange,
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out digits 1–9 in three rows of three, then a bottom row of an empty cell, 0 and backspace.
 * Every cell has weight `1f`, so all four rows split the width into the same three columns. Each
 * digit key passes its own label string to `onDigit`. The digit keys follow `enabled` only, while
 * backspace needs both `enabled` and `backspaceEnabled`.
 */
@Composable
fun OfflinePinPad(
    onDigit: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    backspaceEnabled: Boolean = true,
) {
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
    )
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(PinPadRowGap),
    ) {
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PinPadKeyGap),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { digit ->
                    PinPadKey(
                        label = digit,
                        onClick = { onDigit(digit) },
                        enabled = enabled,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PinPadKeyGap),
            verticalAlignment = Alignment.Top,
        ) {
            // The spacer takes the empty left cell so 0 sits in the middle column under 8, with
            // backspace on the right.
            Spacer(modifier = Modifier.weight(1f))
            PinPadKey(
                label = "0",
                onClick = { onDigit("0") },
                enabled = enabled,
                modifier = Modifier.weight(1f),
            )
            // Styled like `PinPadKey` but showing an icon instead of text; the fixed height
            // matches the digit keys because an icon's intrinsic height differs from the text
            // label's.
            Button(
                onClick = onBackspace,
                modifier = Modifier
                    .weight(1f)
                    .height(PinPadKeyHeight),
                enabled = enabled && backspaceEnabled,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = DashboardChromeColors.popupBackgroundColor,
                    contentColor = DashboardChromeColors.text,
                    disabledContainerColor = DashboardChromeColors.popupBackgroundColor,
                    disabledContentColor = DashboardChromeColors.textMuted,
                ),
                border = BorderStroke(1.dp, DashboardChromeColors.border),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp),
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Backspace,
                    contentDescription = "Backspace",
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/**
 * Draws one keypad cell as a bordered, rounded `Button` with zero content padding, so the label is
 * centred in the `PinPadKeyHeight` box. Its colours match the popup background, so only the border
 * outlines each key, and it looks the same whether enabled or disabled except for the text colour.
 */
@Composable
private fun PinPadKey(
    label: String,
    onClick: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    Button(
        onClick = onClick,
        modifier = modifier.height(PinPadKeyHeight),
        enabled = enabled,
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = DashboardChromeColors.popupBackgroundColor,
            contentColor = DashboardChromeColors.text,
            disabledContainerColor = DashboardChromeColors.popupBackgroundColor,
            disabledContentColor = DashboardChromeColors.textMuted,
        ),
        border = BorderStroke(1.dp, DashboardChromeColors.border),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp),
    ) {
        // An explicit `Text` colour overrides the button's content colour, so the colour is chosen
        // here from `enabled` to match `disabledContentColor` when the key is off.
        Text(
            label,
            color = if (enabled) DashboardChromeColors.text else DashboardChromeColors.textMuted,
            style = CuroTextStyles.heading(
                fontSize = LoginLayoutMetrics.splitPinKeyFont,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}
