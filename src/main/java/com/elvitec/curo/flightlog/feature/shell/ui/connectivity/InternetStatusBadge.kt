/*
 * Draws a rounded pill that shows whether the device is online, driven by one isOnline flag. That
 * flag picks the icon, the accent color, the background and which of the two caller-given string
 * resources is shown. The accent colors the label text and also the border at half transparency.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.connectivity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * The caller's modifier is applied before the clip and border, so any size or padding passed in
 * sits outside the rounded shape.
 */
@Composable
fun InternetStatusBadge(
    isOnline: Boolean,
    onlineLabelRes: Int,
    offlineLabelRes: Int,
    modifier: Modifier = Modifier
) {
    val iconId = if (isOnline) R.drawable.ic_online else R.drawable.ic_offline
    // Green when online and core orange when offline; the same color is reused for the border and
    // the text.
    val dotColor = if (isOnline) CuroColors.onlineGreen else CuroColors.coreOrange
    val badgeBg = if (isOnline) {
        CuroColors.onlineGreenContainer
    } else {
        DashboardChromeColors.popupBackgroundColor
    }
    // Only the resource for the current state is resolved.
    val label = stringResource(if (isOnline) onlineLabelRes else offlineLabelRes)

    // Clip and border use the same 20 dp radius, so the background is cut to the border's curve.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .border(1.dp, dotColor.copy(alpha = 0.5f), RoundedCornerShape(20.dp))
            .background(badgeBg)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The label doubles as the icon's content description, and Color.Unspecified keeps the
        // drawable's own colors instead of tinting it.
        Icon(
            painter = painterResource(iconId),
            contentDescription = label,
            modifier = Modifier.size(10.dp),
            tint = Color.Unspecified,
        )
        Text(
            text = label,
            color = dotColor,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
