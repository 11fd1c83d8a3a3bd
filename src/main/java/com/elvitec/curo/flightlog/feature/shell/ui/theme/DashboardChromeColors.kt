/*
 * Holds fixed Compose colour values for the dashboard shell chrome in one singleton object; a few
 * reuse other tokens instead of defining their own literal.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens for the dashboard shell chrome.
 */
object DashboardChromeColors {
    val main = Color(0xFF141314)
    val sidebar = Color(0xFF191516)
    /**
     * Aliases sidebar, so the profile area always matches the sidebar and changes with it.
     */
    val profile = sidebar
    val popupBackgroundColor = Color(0xFF252021)
    val syncTop = Color(0xFF262022)
    val syncBottom = Color(0xFF1D1819)
    val iconWell = Color(0xFF2A2426)
    /**
     * Borders are translucent white overlays whose visible shade depends on the colour beneath;
     * the three variants step down from 8% to 6% opacity.
     */
    val border = Color.White.copy(alpha = 0.08f)
    val borderMetric = Color.White.copy(alpha = 0.07f)
    val borderFlight = Color.White.copy(alpha = 0.06f)
    val thumbnailWell = Color(0xFF1E293B)
    val thumbnailBorder = Color(0xFF334155)
    /**
     * copy replaces the literal's full alpha, so this scrim is drawn at 5% opacity.
     */
    val thumbnailScrim = Color(0xFFFF5A36).copy(alpha = 0.05f)
    val orange = CuroColors.coreOrange
    val text = Color(0xFFF8FAFC)
    val textMuted = Color(0xFF94A3B8)
    val textSoft = Color(0xFFCBD5E1)
    val emerald = Color(0xFF10B981)
    val blue = Color(0xFF60A5FA)
    val rose = Color(0xFFFB7185)
}
