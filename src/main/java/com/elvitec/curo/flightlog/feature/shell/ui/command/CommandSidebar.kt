/*
 * Draws a fixed-width navigation sidebar for the shell: a clickable profile card, a sync card with
 * status and a "sync all" button, three navigation rows, and a pinned footer with a version label
 * and an external-link icon. The caller owns all state and passes in connectivity, last-sync time,
 * pending count, syncing flag and batch progress; the sidebar only reads these and reports taps
 * back through the callbacks. The profile card and the account row both call onAccountSettings,
 * while the dashboard and history rows go through onDestinationSelected. The sync card shows batch
 * progress details only while a sync runs and a progress model is present.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.command

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.feature.dashboard.BatchSyncProgressUi
import com.elvitec.curo.flightlog.feature.shell.ui.MainDestination
import com.elvitec.curo.flightlog.feature.shell.ui.ProfileAvatar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroFontFamilies
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroLinearProgressBar
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * Web address opened by the footer icon through an ACTION_VIEW intent.
 */
private const val CURO_SYNC_BETA_URL = "https://sync.flightapp.example/app/beta/"

@Composable
fun CommandSidebar(
    identity: UserIdentity?,
    isOnline: Boolean,
    lastSyncedMs: Long?,
    pendingFiles: Int?,
    isSyncing: Boolean,
    ui: BatchSyncProgressUi?,
    selectedDestination: MainDestination,
    onDestinationSelected: (MainDestination) -> Unit,
    onSyncAll: () -> Unit,
    onAccountSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved once here and shared, so the profile card's title and its avatar fallback get the
    // same text.
    val pilotName = pilotDisplayName(identity)
    // Remembered across recompositions so the scroll position survives state updates such as a
    // changing sync status.
    val scrollState = rememberScrollState()
    // Captured during composition because the click lambda below runs outside composition and
    // cannot read CompositionLocals itself.
    val context = LocalContext.current
    // 248dp total width minus 14dp padding on each side leaves 220dp for the cards and rows.
    Column(
        modifier = modifier
            .width(248.dp)
            .fillMaxHeight()
            .background(DashboardChromeColors.sidebar),
    ) {
        // weight(1f) gives this column all height left over after the divider and footer, so the
        // footer stays pinned at the bottom while only this part scrolls. verticalScroll comes
        // before padding, so the padding scrolls with the content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .padding(horizontal = 14.dp, vertical = 14.dp),
        ) {
            SidebarProfileSection(
                identity = identity,
                name = pilotName,
                isOnline = isOnline,
                onClick = onAccountSettings,
            )
            Spacer(Modifier.height(16.dp))
            SidebarSyncCard(
                lastSyncedMs = lastSyncedMs,
                pendingFiles = pendingFiles,
                isSyncing = isSyncing,
                isOnline = isOnline,
                ui = ui,
                onSyncAll = onSyncAll,
            )
            Spacer(Modifier.height(16.dp))
            SidebarNavItem(
                vector = Icons.Outlined.Dashboard,
                label = stringResource(R.string.command_nav_dashboard),
                isSelected = selectedDestination == MainDestination.Dashboard,
                onClick = { onDestinationSelected(MainDestination.Dashboard) },
            )
            Spacer(Modifier.height(6.dp))
            SidebarNavItem(
                vector = Icons.Outlined.History,
                label = stringResource(R.string.command_nav_sync_history),
                isSelected = selectedDestination == MainDestination.SyncHistory,
                onClick = { onDestinationSelected(MainDestination.SyncHistory) },
            )
            Spacer(Modifier.height(6.dp))
            // Unlike the two rows above, this one calls onAccountSettings directly, the same
            // callback the profile card uses, while still highlighting from selectedDestination.
            SidebarNavItem(
                vector = Icons.Outlined.Person,
                label = stringResource(R.string.command_nav_account),
                isSelected = selectedDestination == MainDestination.AccountSettings,
                onClick = onAccountSettings,
            )
            Spacer(Modifier.height(16.dp))
        }

        // One-pixel-high divider separating the scrolling area from the pinned footer.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(DashboardChromeColors.border),
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 10.dp, end = 14.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(DashboardChromeColors.textMuted),
            )
            // The version is a literal passed as the format argument of the label resource, so it
            // must be edited here by hand.
            Text(
                text = stringResource(R.string.app_version_label, "1.0.0-beta.17"),
                color = DashboardChromeColors.textMuted,
                fontSize = 12.sp,
                fontFamily = CuroFontFamilies.body,
                fontWeight = FontWeight.Medium,
                lineHeight = 16.sp,
            )
            // Weighted spacer pushes the link icon to the far right edge of the footer row.
            Spacer(Modifier.weight(1f))
            Icon(
                imageVector = Icons.Outlined.OpenInNew,
                contentDescription = stringResource(R.string.command_open_beta_site),
                modifier = Modifier
                    .size(14.dp)
                    .clickable {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(CURO_SYNC_BETA_URL),
                        )
                        // If startActivity throws, for example when no activity can handle the
                        // view intent, runCatching swallows the exception and the tap simply does
                        // nothing.
                        runCatching { context.startActivity(intent) }
                    },
                tint = DashboardChromeColors.textMuted,
            )
        }
    }
}

/**
 * Profile card showing avatar, online dot, name and optional email; the whole card is one click
 * target. The modifier order matters: clip before background and clickable keeps the fill and
 * ripple inside the rounded corners, and padding after clickable makes the padded area clickable
 * too.
 */
@Composable
private fun SidebarProfileSection(
    identity: UserIdentity?,
    name: String,
    isOnline: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(DashboardChromeColors.profile)
            .border(1.dp, DashboardChromeColors.border, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The outer Box wraps its largest child, the 34dp avatar frame, so the status dot below is
        // aligned to the avatar's bottom-right corner and overlaps it.
        Box {
            // 34dp frame with a 2dp border and 2dp padding; the avatar inside uses a 12dp corner
            // so it sits concentric with the frame's 14dp corner.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .border(
                        2.dp,
                        DashboardChromeColors.orange.copy(alpha = 0.35f),
                        RoundedCornerShape(14.dp),
                    )
                    .padding(2.dp),
            ) {
                ProfileAvatar(
                    imageUrl = identity?.imageUrl,
                    displayName = name,
                    modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(12.dp),
                )
            }
            // The 2dp border in the card's own background color draws a ring that visually
            // separates the dot from the avatar beneath it.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(
                        if (isOnline) DashboardChromeColors.emerald else DashboardChromeColors.textMuted,
                    )
                    .border(2.dp, DashboardChromeColors.profile, CircleShape),
            )
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = name,
                color = DashboardChromeColors.text,
                fontSize = 14.sp,
                fontFamily = CuroFontFamilies.heading,
                fontWeight = FontWeight.Bold,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Email line is omitted entirely when identity is null or displayEmailOrNull yields
            // null, leaving only the name in the column.
            identity?.displayEmailOrNull?.let { email ->
                Text(
                    text = email,
                    color = DashboardChromeColors.textMuted,
                    fontSize = 11.sp,
                    fontFamily = CuroFontFamilies.body,
                    lineHeight = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Icon(
            imageVector = Icons.Outlined.ChevronRight,
            contentDescription = stringResource(R.string.command_nav_account),
            modifier = Modifier.size(16.dp),
            tint = Color(0xFF64748B),
        )
    }
}

/**
 * Sync card. Three inputs decide the state: isSyncing wins over everything, then offline, then
 * ready. For example, isSyncing = true with isOnline = false shows the syncing label, not offline.
 * The same "not syncing and online" test drives the label style, its color and whether the button
 * is enabled, so these stay consistent.
 */
@Composable
private fun SidebarSyncCard(
    lastSyncedMs: Long?,
    pendingFiles: Int?,
    isSyncing: Boolean,
    isOnline: Boolean,
    ui: BatchSyncProgressUi?,
    onSyncAll: () -> Unit,
) {
    // The relative "last synced" text is recomputed whenever this value or lastSyncedMs changes.
    val nowMs = rememberTickingNowMs()
    val relativeSynced = formatLastSyncedRelative(lastSyncedMs, nowMs)
    val syncedText = when {
        // The count variant is used only for a positive count; null, zero or negative falls back
        // to the plain text. With pendingFiles = 3, the plural resource is chosen for quantity 3
        // and also gets 3 as its format argument.
        pendingFiles != null && pendingFiles > 0 -> stringResource(
            R.string.command_last_synced_with_count,
            relativeSynced,
            pluralStringResource(
                R.plurals.command_last_synced_files,
                pendingFiles,
                pendingFiles,
            ),
        )
        else -> stringResource(R.string.command_last_synced, relativeSynced)
    }

    val statusLabel = when {
        isSyncing -> stringResource(R.string.dashboard_syncing)
        !isOnline -> stringResource(R.string.command_sync_offline)
        else -> stringResource(R.string.command_sync_ready)
    }
    // Emerald only in the ready state; both syncing and offline use the muted color.
    val statusColor = when {
        !isSyncing && isOnline -> DashboardChromeColors.emerald
        else -> DashboardChromeColors.textMuted
    }
    val shape = RoundedCornerShape(16.dp)
    // The transition is always created, even when idle, but its value is only read by the icon
    // while isSyncing is true. It loops 0 to 360 degrees once per second at constant speed and
    // restarts, so the spin looks continuous.
    val refreshIcon = rememberInfiniteTransition(label = "sync_spin")
    val refreshRotation = refreshIcon.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sync_icon_rotation",
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .drawBehind {
                drawRect(
                    brush = Brush.verticalGradient(
                        listOf(
                            DashboardChromeColors.syncTop,
                            DashboardChromeColors.syncBottom,
                        ),
                    ),
                )
                // The glow's center lies outside the card, 24dp past the right edge and 24dp above
                // the top. With a 220dp-wide card it sits at (244dp, -24dp), so only part of the
                // 150dp-radius circle reaches into the top-right corner.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0xFFFF5A36).copy(alpha = 0.22f),
                            Color(0xFFFF5A36).copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                        center = Offset(size.width + 24.dp.toPx(), -24.dp.toPx()),
                        radius = 150.dp.toPx(),
                    ),
                )
            }
            .border(1.dp, DashboardChromeColors.border, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(DashboardChromeColors.orange),
                    )
                    Text(
                        text = stringResource(R.string.command_system_sync),
                        color = DashboardChromeColors.textSoft,
                        fontSize = 11.sp,
                        fontFamily = CuroFontFamilies.heading,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.6.sp,
                    )
                }
                // The ready state gets a small bordered pill at 9sp that never wraps; syncing and
                // offline get a larger 11sp pill with no border.
                if (!isSyncing && isOnline) {
                    Text(
                        text = statusLabel,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(statusColor.copy(alpha = 0.12f))
                            .border(1.dp, statusColor.copy(alpha = 0.28f), RoundedCornerShape(999.dp))
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                        color = statusColor,
                        fontSize = 9.sp,
                        fontFamily = CuroFontFamilies.body,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 11.sp,
                        softWrap = false,
                        maxLines = 1,
                    )
                } else {
                    Text(
                        text = statusLabel,
                        color = statusColor,
                        fontSize = 11.sp,
                        fontFamily = CuroFontFamilies.body,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(statusColor.copy(alpha = 0.12f))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
            }
            Text(
                text = syncedText,
                color = DashboardChromeColors.textSoft,
                fontSize = 11.sp,
                fontFamily = CuroFontFamilies.body,
                lineHeight = 13.sp,
                softWrap = false,
                maxLines = 1,
            )
        }

        // The shadow sits on a wrapper with clip = false, so the orange glow spreads outside the
        // button. The button's own elevation is zeroed, so this is the only shadow drawn.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 18.dp,
                    shape = RoundedCornerShape(12.dp),
                    clip = false,
                    ambientColor = DashboardChromeColors.orange.copy(alpha = 0.35f),
                    spotColor = DashboardChromeColors.orange.copy(alpha = 0.45f),
                ),
        ) {
            Button(
                onClick = onSyncAll,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                enabled = !isSyncing && isOnline,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = DashboardChromeColors.orange,
                    contentColor = Color.White,
                    disabledContainerColor = DashboardChromeColors.orange.copy(alpha = 0.45f),
                    disabledContentColor = Color.White,
                ),
                elevation = ButtonDefaults.buttonElevation(
                    defaultElevation = 0.dp,
                    pressedElevation = 0.dp,
                ),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Sync,
                    contentDescription = null,
                    modifier = Modifier
                        .size(18.dp)
                        .then(if (isSyncing) Modifier.graphicsLayer { rotationZ = refreshRotation.value } else Modifier),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = if (isSyncing) {
                        stringResource(R.string.dashboard_syncing)
                    } else {
                        stringResource(R.string.dashboard_sync_all)
                    },
                    fontSize = 14.sp,
                    fontFamily = CuroFontFamilies.heading,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // Offline hint shown under the button; the disabled button alone does not say why sync is
        // unavailable.
        if (!isOnline) {
            Text(
                text = stringResource(R.string.notification_sync_offline_subtitle),
                color = DashboardChromeColors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Progress details need both an active sync and a non-null model; a model that is present
        // while idle is ignored.
        if (isSyncing && ui != null) {
            BatchSyncProgressSection(ui = ui)
        }
    }
}

/**
 * Emits its children straight into the sync card's column without a wrapper, so each child gets
 * that column's 10dp spacing. While waiting for network, the count and percent row is replaced by
 * a message, but the progress bar is always drawn from overallFraction.
 */
@Composable
private fun BatchSyncProgressSection(ui: BatchSyncProgressUi) {
    val progress = ui.overallFraction

    if (ui.waitingNetwork) {
        Text(
            text = stringResource(R.string.sync_notification_waiting_network),
            color = CuroColors.textPrimary,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.dashboard_sync_progress, ui.completed, ui.total),
                Modifier.weight(1f),
                color = CuroColors.textPrimary,
                style = MaterialTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // toInt truncates toward zero, so an overallFraction of 0.487 shows 48 percent and
            // 0.999 shows 99. The label reaches 100 only when the fraction is exactly 1.0.
            Text(
                text = stringResource(
                    R.string.dashboard_sync_progress_percent,
                    (ui.overallFraction * 100).toInt(),
                ),
                color = CuroColors.coreOrange,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    CuroLinearProgressBar(
        progress = progress,
        modifier = Modifier.fillMaxWidth(),
        barHeight = 4.dp,
        cornerRadius = 2.dp,
    )

    // Each outcome line appears only for a positive count, so a clean run shows just the bar and
    // counts.
    if (ui.failed > 0) {
        Text(
            text = stringResource(R.string.dashboard_sync_progress_failed, ui.failed),
            color = CuroColors.coreOrange,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    if (ui.alreadyOnServer > 0) {
        Text(
            text = stringResource(
                R.string.dashboard_sync_progress_already_on_server,
                ui.alreadyOnServer,
            ),
            color = CuroColors.syncedGreen,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    if (ui.skippedNoGps > 0) {
        Text(
            text = stringResource(R.string.dashboard_sync_progress_skipped_no_gps, ui.skippedNoGps),
            color = CuroColors.textPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * One navigation row. Selection changes the background, the accent bar, the icon well color, the
 * icon tint and the text weight and color all together.
 */
@Composable
private fun SidebarNavItem(
    vector: ImageVector,
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val textColor = if (isSelected) DashboardChromeColors.text else DashboardChromeColors.textMuted
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .drawBehind {
                if (isSelected) {
                    drawRect(
                        brush = Brush.horizontalGradient(
                            listOf(
                                DashboardChromeColors.orange.copy(alpha = 0.22f),
                                DashboardChromeColors.orange.copy(alpha = 0.06f),
                                Color.Transparent,
                            ),
                        ),
                    )
                    // 4dp accent bar along the full row height at the left edge; the row's clip
                    // rounds its outer corners.
                    drawRect(
                        color = DashboardChromeColors.orange,
                        size = Size(4.dp.toPx(), size.height),
                    )
                }
            }
            .clickable(onClick = onClick)
            .padding(start = 14.dp, end = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(
                    if (isSelected) DashboardChromeColors.orange else DashboardChromeColors.iconWell,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = vector,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isSelected) Color.White else DashboardChromeColors.textMuted,
            )
        }
        Text(
            text = label,
            color = textColor,
            fontSize = 14.sp,
            fontFamily = CuroFontFamilies.heading,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Picks the label for the current user. Null identity gives the unknown text; otherwise a name is
 * used after trimming. A name of only spaces falls back to the display email, and to the unknown
 * text if there is no email.
 */
@Composable
private fun pilotDisplayName(identity: UserIdentity?): String {
    val unknown = stringResource(R.string.dashboard_current_pilot_unknown)
    return when {
        identity == null -> unknown
        // trim is applied both for the emptiness test and for the returned value, so surrounding
        // whitespace never reaches the UI.
        identity.name.trim().isNotEmpty() -> identity.name.trim()
        else -> identity.displayEmailOrNull ?: unknown
    }
}
