package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.ui.graphics.Color

object CuroColors {
    // ── Brand palette ────────────────────────────────────────────────────────
    val coreOrange    = Color(0xFFE85833)
    val darkGrey      = Color(0xFF332C31)
    val grey          = Color(0xFF838182)
    val carbon        = Color(0xFF584951)
    val gold          = Color(0xFFFBB040)
    val brandOrange   = Color(0xFFF15A29)
    val brandRed      = Color(0xFFED1C24)
    val softGrey      = Color(0xFF786E73)
    val softYellow    = Color(0xFFF2C278)
    val softOrange    = Color(0xFFE58261)
    val softRed       = Color(0xFFE88785)

    val carbonDeep    = Color(0xFF141314)
    val carbonElevated = Color(0xFF3F383E)
    val neutralLight  = Color(0xFFADABAC)

    // ── Background & surfaces ────────────────────────────────────────────────
    val screenBackground      = carbonDeep
    /**
     * Aliases resolve in declaration order, so each must come after the value it names;
     * shellBackground and backgroundOverlay both end at carbonDeep.
     */
    val shellBackground       = screenBackground
    val backgroundOverlay     = shellBackground
    /**
     * Colour is ARGB: alpha 0x66 is 102/255, about 40% white; 0x33 below is 20%.
     */
    val cardBorder            = Color(0x66FFFFFF)
    val cardBorderSubtle      = Color(0x33FFFFFF)
    val fieldBackground       = darkGrey
    val fieldBorder           = carbonElevated
    val fieldBorderFocused    = coreOrange
    val navActiveBackground   = fieldBorder
    val permissionItemBackground = fieldBackground

    // ── Text ─────────────────────────────────────────────────────────────────
    val textPrimary = Color(0xFFFFFFFF)
    val textAccent  = fieldBorderFocused
    val textMuted   = neutralLight
    val textLabel   = softOrange
    val textOnOrange = Color(0xFFFFFFFF)
    val textPlaceholder = softGrey

    // ── Progress ──────────────────────────────────────────────────────────────
    val progressTrack = navActiveBackground
    val progressFill  = textAccent

    // ── Green states ──────────────────────────────────────────────────────────
    val onlineGreen          = Color(0xFF3DDC84)
    val onlineGreenContainer = Color(0xFF1A3D2E)
    val syncedGreen          = onlineGreen

    // ── Sync / pin ────────────────────────────────────────────────────────────
    val syncBorder           = progressFill
    val syncBackground       = textLabel
    val flightPathPending    = Color(0xFF2EAADC)
    val flightPathFlown      = Color(0xFF3DC478)
    val pinAccent            = syncBackground
    val warningCardBackground = Color(0xFF3F211D)
    /**
     * Same RGB as coreOrange at alpha 0x55, 85/255 or about 33%; pinCardGlow matches it.
     */
    val warningCardBorder    = Color(0x55E85833)
    val warningAmberBackground = Color(0xFF43311F)
    val pinCardGlow          = Color(0x55E85833)
    val successIconGlow      = Color(0x66E85833)

    // ── Dialog / overlay ──────────────────────────────────────────────────────
    val dialogScrim = Color(0xCC141314)

    // ── Continue button ───────────────────────────────────────────────────────
    val continueDisabledBackground = permissionItemBackground
    val continueDisabledContent    = textMuted
    /**
     * Through the alias chain, enabled is carbonElevated with coreOrange content; disabled is
     * darkGrey with neutralLight.
     */
    val continueEnabledBackground  = progressTrack
    val continueEnabledContent     = syncBorder
}
