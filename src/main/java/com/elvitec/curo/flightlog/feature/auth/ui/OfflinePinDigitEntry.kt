/*
 * Builds the offline PIN entry pieces for Compose: plain string helpers that add or remove one
 * digit, a row of four digit boxes that draws a given value, and an inline warning with icon,
 * title and message. The caller owns the PIN string and the focus flag; it feeds input through the
 * helpers and passes the result back into OfflinePinDigitGroup. Both the append helper and the
 * group run the value through OfflinePinRules.normalize, so the boxes show the same form that
 * appending stores.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * Default edge length shared by the group's boxSize and the single box's size parameter.
 */
private val OfflinePinDigitBoxSize = 36.dp

/**
 * Returns a new string and does not change any state, so the caller must store the result. Both
 * return paths pass through OfflinePinRules.normalize. For example, current "12" with digit "3"
 * yields normalize("123").
 */
fun appendOfflinePinDigit(
    current: String,
    digit: String,
): String {
    // A PIN holds four digits; further input is ignored.
    if (current.length >= OfflinePinRules.LENGTH) return OfflinePinRules.normalize(current)
    // The digit is not checked here; the joined string goes to normalize as it is.
    return OfflinePinRules.normalize(current + digit)
}

/**
 * Unlike append, the result is not normalized. On an empty string dropLast returns an empty
 * string, so deleting with no digits changes nothing.
 */
fun deleteOfflinePinDigit(current: String): String = current.dropLast(1)

/**
 * Draws an optional centred label above a row of four digit boxes. The group keeps no input state
 * of its own: taps are only reported through onClick.
 */
@Composable
fun OfflinePinDigitGroup(
    value: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    label: String? = null,
    isFocused: Boolean = false,
    onClick: (() -> Unit)? = null,
    labelSize: TextUnit = LoginLayoutMetrics.fontSectionLabel,
    boxSize: Dp = OfflinePinDigitBoxSize,
    digitTextSize: TextUnit = 14.sp,
    spacing: Dp = 6.dp,
) {
    val metrics = LoginLayoutMetrics
    // Normalizing here makes a value that was not built by the helpers render as they would store
    // it.
    val digits = OfflinePinRules.normalize(value)
    // The next empty box is highlighted; a full PIN keeps the last box highlighted.
    val focusedIndex = if (isFocused) digits.length.coerceIn(0, 3) else -1
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Inside this block, value is the label text and shadows the PIN parameter of the same
        // name.
        label?.let { value ->
            Text(
                text = value,
                style = CuroTextStyles.heading(labelSize, FontWeight.SemiBold),
                color = DashboardChromeColors.textMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (onClick != null) {
                        // Taps show no ripple because indication is null. The interaction source
                        // is remembered so it lasts across recompositions. When onClick is null
                        // the row gets no click handling at all.
                        Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onClick,
                        )
                    } else {
                        Modifier
                    },
                ),
            horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // The box count is fixed at four here and does not read OfflinePinRules.LENGTH. For a
            // two-digit value, indices 2 and 3 get null from getOrNull and draw as empty boxes.
            repeat(4) { index ->
                OfflinePinDigitBox(
                    character = digits.getOrNull(index),
                    isFocused = index == focusedIndex,
                    isError = isError,
                    size = boxSize,
                    textSize = digitTextSize,
                )
            }
        }
    }
}

/**
 * One digit cell; it draws the given character and chooses its border colour from the error and
 * focus flags.
 */
@Composable
private fun OfflinePinDigitBox(
    character: Char?,
    isFocused: Boolean,
    isError: Boolean,
    size: Dp = OfflinePinDigitBoxSize,
    textSize: TextUnit = 14.sp,
) {
    val metrics = LoginLayoutMetrics
    // Error and focus give the same orange border, so in the error state all four boxes turn
    // orange and the focused box no longer stands out.
    val borderColor = when {
        isError -> DashboardChromeColors.orange
        isFocused -> DashboardChromeColors.orange
        else -> DashboardChromeColors.border
    }
    Surface(
        modifier = Modifier.size(size),
        shape = RoundedCornerShape(metrics.fieldCornerRadius),
        color = DashboardChromeColors.popupBackgroundColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = character?.toString().orEmpty(),
                style = CuroTextStyles.heading(textSize, FontWeight.Medium),
                color = DashboardChromeColors.text,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Both text defaults are read with stringResource during composition, so callers can pass their
 * own title or message instead.
 */
@Composable
fun OfflinePinWarningInline(
    modifier: Modifier = Modifier,
    message: String = stringResource(R.string.offline_pin_must_save_message),
    title: String = stringResource(R.string.offline_pin_must_save_title),
) {
    val metrics = LoginLayoutMetrics
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A content description is set so accessibility services announce the warning icon, which
        // takes its size from the layout metrics.
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = stringResource(R.string.warning_icon_description),
            modifier = Modifier.size(metrics.splitIconSmall),
            tint = DashboardChromeColors.orange,
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = CuroTextStyles.heading(metrics.offlinePinWarningTitle, FontWeight.Bold),
                color = DashboardChromeColors.orange,
            )
            Text(
                text = message,
                style = CuroTextStyles.body(metrics.offlinePinWarningBody),
                color = DashboardChromeColors.textMuted,
            )
        }
    }
}
