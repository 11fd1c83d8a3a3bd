package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.ui.graphics.Color

object CuroColors {
    // ── Brand palette ────────────────────────────────────────────────────────
    val CoreOrange    = Color(0xFFE85833)
    val DarkGrey      = Color(0xFF332C31)
    val Grey          = Color(0xFF838182)
    val Carbon        = Color(0xFF584951)
    val Gold          = Color(0xFFFBB040)
    val BrandOrange   = Color(0xFFF15A29)
    val BrandRed      = Color(0xFFED1C24)
    val SoftGrey      = Color(0xFF786E73)
    val SoftYellow    = Color(0xFFF2C278)
    val SoftOrange    = Color(0xFFE58261)
    val SoftRed       = Color(0xFFE88785)

    val CarbonDeep    = Color(0xFF141314)
    val CarbonElevated = Color(0xFF3F383E)
    val NeutralLight  = Color(0xFFADABAC)

    // ── Background & surfaces ────────────────────────────────────────────────
    val ScreenBackground      = CarbonDeep
    /**
     * Aliases resolve in declaration order, so each must come after the value it names;
     * ShellBackground and BackgroundOverlay both end at CarbonDeep.
     */
    val ShellBackground       = ScreenBackground
    val BackgroundOverlay     = ShellBackground
    /**
     * Colour is ARGB: alpha 0x66 is 102/255, about 40% white; 0x33 below is 20%.
     */
    val CardBorder            = Color(0x66FFFFFF)
    val CardBorderSubtle      = Color(0x33FFFFFF)
    val FieldBackground       = DarkGrey
    val FieldBorder           = CarbonElevated
    val FieldBorderFocused    = CoreOrange
    val NavActiveBackground   = FieldBorder
    val PermissionItemBackground = FieldBackground

    // ── Text ─────────────────────────────────────────────────────────────────
    val TextPrimary = Color(0xFFFFFFFF)
    val TextAccent  = FieldBorderFocused
    val TextMuted   = NeutralLight
    val TextLabel   = SoftOrange
    val TextOnOrange = Color(0xFFFFFFFF)

    // ── Progress ──────────────────────────────────────────────────────────────
    val ProgressTrack = NavActiveBackground
    val ProgressFill  = TextAccent

    // ── Green states ──────────────────────────────────────────────────────────
    val OnlineGreen          = Color(0xFF3DDC84)
    val OnlineGreenContainer = Color(0xFF1A3D2E)
    val SyncedGreen          = OnlineGreen

    // ── Sync / pin ────────────────────────────────────────────────────────────
    val SyncBorder           = ProgressFill
    val SyncBackground       = TextLabel
    val FlightPathPending    = Color(0xFF2EAADC)
    val FlightPathFlown      = Color(0xFF3DC478)
    val PinAccent            = SyncBackground
    val WarningCardBackground = Color(0xFF3F211D)
    /**
     * Same RGB as CoreOrange at alpha 0x55, 85/255 or about 33%; PinCardGlow matches it.
     */
    val WarningCardBorder    = Color(0x55E85833)
    val WarningAmberBackground = Color(0xFF43311F)
    val PinCardGlow          = Color(0x55E85833)
    val SuccessIconGlow      = Color(0x66E85833)

    // ── Dialog / overlay ──────────────────────────────────────────────────────
    val DialogScrim = Color(0xCC141314)

    // ── Continue button ───────────────────────────────────────────────────────
    val ContinueDisabledBackground = PermissionItemBackground
    val ContinueDisabledContent    = TextMuted
    /**
     * Through the alias chain, enabled is CarbonElevated with CoreOrange content; disabled is
     * DarkGrey with NeutralLight.
     */
    val ContinueEnabledBackground  = ProgressTrack
    val ContinueEnabledContent     = SyncBorder
}
