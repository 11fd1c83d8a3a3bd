/*
 * Shows a caller-owned list of in-app notifications as a stack of cards in a popup anchored to the
 * top-right corner, below the status bar. InAppNotificationHost positions the popup and lays out
 * one NotificationCard per entry. Each card gets its icon and colours from style based on the
 * notification type. The host never changes the list itself: tapping a card's close button reports
 * that notification's id through onDismiss, and the caller removes the entry. When autoDismissMs
 * is set, the card only animates a countdown bar; nothing in these functions dismisses the card
 * when the bar reaches zero.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

@Composable
fun InAppNotificationHost(
    notifications: List<InAppNotification>,
    onDismiss: (String) -> Unit,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
) {
    // Returning early means no Popup is composed at all, so a hidden or empty host takes no window
    // space.
    if (!visible || notifications.isEmpty()) return
    val density = LocalDensity.current
    // The x offset is negated because the popup is aligned TopEnd, and a negative x moves it left
    // from the right edge; for example, 12dp at density 3.0 gives 36px, so the offset is -36.
    val horizontalOffsetPx = with(density) { 12.dp.roundToPx() }
    // The y offset is the status bar's top inset plus 8dp; for example, a 24dp inset plus 8dp is
    // 32dp, which is 64px at density 2.0.
    val verticalOffsetPx = with(density) { (WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 8.dp).roundToPx() }
    // Making the popup non-focusable and turning off back-press and outside-click dismissal leaves
    // touches and the back key with the screen underneath. Turning off clipping lets the popup
    // draw past the window bounds.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(-horizontalOffsetPx, verticalOffsetPx),
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            clippingEnabled = false,
        )
    ) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // Cards are stacked in list order, 8dp apart and right-aligned, so earlier entries
            // appear nearer the top.
            notifications.forEach { notification ->
                AnimatedVisibility(
                    visible = true,
                    enter = slideInHorizontally { it } + fadeIn(),
                    exit = slideOutHorizontally { it } + fadeOut(),
                ) {
                    // Only the close button inside the card calls onClick, so tapping elsewhere on
                    // the card does nothing.
                    NotificationCard(
                        notification = notification,
                        onClick = { onDismiss(notification.id) },
                    )
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(
    notification: InAppNotification,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // bgColor fills the circular badge behind the icon, and iconTint colours both the icon and the
    // progress bar.
    val (icon, iconTint, bgColor) = style(notification.type)
    val autoDismissMs = notification.autoDismissMs

    // The remembered Animatable starts full (1f) and is only driven by the effect below when
    // autoDismissMs is non-null.
    val progressAnim = remember { Animatable(1f) }
    if (autoDismissMs != null) {
        // Count the progress bar down from full to empty over the auto-dismiss duration
        LaunchedEffect(notification.id) {
            // Snapping back to 1f restarts the bar from full whenever the effect relaunches for a
            // new notification id.
            progressAnim.snapTo(1f)
            // The countdown is linear. With autoDismissMs = 4000, the tween runs 4000 ms, and
            // after 1000 ms the value is 0.75.
            progressAnim.animateTo(0f, animationSpec = tween(autoDismissMs.toInt(), easing = LinearEasing))
        }
    }

    // The width is capped at 320dp so that long text wraps or is ellipsized instead of stretching
    // the card.
    Column(
        modifier = modifier
            .widthIn(max = 320.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(DashboardChromeColors.popupBackgroundColor)
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 10.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon badge
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(bgColor),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = iconTint
                )
            }
            Spacer(modifier = modifier.width(10.dp))
            // Giving the text column weight 1f lets it take the leftover row width, which keeps
            // the close button pinned to the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = notification.title,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = CuroColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The subtitle may wrap to five lines before it is ellipsized, while the title
                // stays on a single line.
                Text(
                    text = notification.subtitle,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontSize = 11.sp,
                        letterSpacing = 0.3.sp
                    ),
                    color = CuroColors.textLabel,
                    maxLines = 5,
                    overflow = TextOverflow.Ellipsis
                )
            }
            IconButton(onClick = onClick, modifier = Modifier.size(28.dp)) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Dismiss",
                    modifier = Modifier.size(14.dp),
                    tint = CuroColors.textPlaceholder.copy(alpha = 0.7f)
                )
            }
        }
        // Progress bar flush at the bottom
        if (autoDismissMs != null) {
            // Reading progressAnim.value here recomposes the bar on each animation frame. A value
            // of 0.75 fills 75% of the card width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progressAnim.value)
                    .height(2.dp)
                    .background(iconTint)
            )
        }
    }
}

/**
 * Because this when is used as an expression, every NotificationType needs a branch, so a new type
 * must be added here.
 */
private fun style(type: NotificationType) = when (type) {
    NotificationType.SUCCESS -> NotificationStyle(
        icon = Icons.Filled.CheckCircle,
        iconTint = CuroColors.syncedGreen,
        iconBackground = CuroColors.onlineGreenContainer,
    )
    NotificationType.WARNING -> NotificationStyle(
        icon = Icons.Filled.Warning,
        iconTint = CuroColors.gold,
        iconBackground = CuroColors.warningAmberBackground,
    )
    NotificationType.ERROR -> NotificationStyle(
        icon = Icons.Filled.Error,
        iconTint = CuroColors.coreOrange,
        iconBackground = CuroColors.warningCardBackground,
    )
}
