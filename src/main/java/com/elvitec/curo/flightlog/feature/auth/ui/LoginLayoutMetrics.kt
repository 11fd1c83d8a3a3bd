package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared geometry for the auth layouts so they keep the same card proportions,
 * type scale, and control heights.
 */
object LoginLayoutMetrics {

    // Core card
    val CardMaxWidth            = 267.dp

    /** Wider than [CardMaxWidth] for the offline gate card. */
    val OfflineGateCardMaxWidth = 360.dp
    val ScreenPaddingHorizontal = 16.dp
    val ScreenPaddingVertical  = 12.dp
    val CardPaddingHorizontal = 16.dp
    val CardPaddingVertical = 12.dp

    /** Offline gate card interior padding. */
    val OfflineGateCardPaddingHorizontal = 22.dp
    val OfflineGateCardPaddingVertical = 18.dp
    val CardCornerRadius        = 11.dp
    /**
     * This has the same value as FieldCornerRadius; change both together to keep buttons and
     * fields matching.
     */
    val ButtonCornerRadius      = 7.dp
    val FieldCornerRadius       = 7.dp
    val SectionSpacing = 13.dp

    val OfflineGateSectionSpacing = 16.dp
    val InnerBlockSpacing = 12.dp
    val HeaderItemSpacing = 4.dp

    // Divider row internals
    val DividerGap              = 8.dp
    val FormFieldSpacing        = 5.dp

    val ButtonHeight            = 32.dp

    /** Primary CTA in offline gate — larger than [ButtonHeight]. */
    val OfflineGateButtonHeight = 40.dp
    val FieldHeight = 33.dp
    val LogoSize = 27.dp
    val OfflineGateIconSize = 36.dp
    val IconSmall = 12.dp
    val IconField = 12.dp
    val AvatarSize = 22.dp

    // Text scale
    val FontBrandTitle          = 19.sp

    /** Offline welcome title — slightly larger than [FontBrandTitle]. */
    val OfflineGateTitle        = 20.sp
    val FontBrandSubtitle       = 10.sp

    /** Offline welcome body — slightly larger than [FontButton]. */
    val OfflineGateSubtitle     = 12.sp
    val FontButton              = 11.sp

    /** Offline gate primary CTA — larger than [FontButton]. */
    val OfflineGateButtonFont   = 12.sp
    /**
     * This is the smallest text size here. Sizes in sp grow with the system font scale while dp
     * heights such as FieldHeight stay fixed, so check text changes against the control heights
     * they sit in.
     */
    val FontSectionLabel        = 8.sp
    val FontField = 10.sp
    val FontOrLabel = 10.sp
    val LetterSpacingBrand      = 1.7.sp
    val LetterSpacingSectionLabel = 0.8.sp

    // Wide layouts
    /** Switch to side-by-side panels when the window is at least this wide. */
    val SplitMinWidthForSideBySide = 560.dp

    val SplitPanelGap           = 16.dp
    val SplitPanelCornerRadius  = 16.dp
    val SplitPanelPaddingHorizontal = 20.dp
    val SplitPanelPaddingVertical = 16.dp

    /** Spacing between action buttons in the split layout. */
    val SplitActionButtonGap = 12.dp
    val SplitSectionSpacing     = 12.dp
    val SplitInnerSpacing       = 10.dp

    /** Secondary button height in the split layout. */
    val SplitButtonHeight       = 40.dp

    /** Primary stacked CTA — a touch taller than [SplitButtonHeight]. */
    val SplitPrimaryCtaHeight   = 46.dp
    /**
     * 20.dp is half of SplitButtonHeight, so 40.dp buttons get fully round ends, while the 46.dp
     * primary CTA keeps a short straight edge.
     */
    val SplitButtonCornerRadius = 20.dp
    val SplitFieldHeight        = 38.dp

    /** Search field height in the split layout. */
    val SplitSearchFieldHeight  = 36.dp
    val SplitFieldCornerRadius  = 8.dp
    val SplitChipCornerRadius   = 6.dp
    val SplitListItemCornerRadius = 8.dp
    val SplitListItemSpacing    = 6.dp
    val SplitAvatarSize         = 36.dp

    /** Large intro glyph for wide OAuth shells. */
    val SplitWebIconSize        = 48.dp
    val SplitIconSmall          = 16.dp
    val SplitIconMedium         = 18.dp
    val SplitWebTitle           = 18.sp
    val SplitWebBody            = 12.sp
    val SplitWebInfo            = 10.sp
    val SplitWebTextHorizontalPadding = 10.dp
    val SplitWebIconToTitleSpacing = 18.dp
    val SplitWebTitleToBodySpacing = 14.dp
    val SplitWebBodyToButtonSpacing = 18.dp
    val SplitWebButtonToInfoSpacing = 14.dp
    val SplitButtonFont         = 13.sp
    val SplitSectionLabel       = 11.sp
    val SplitFieldFont          = 12.sp

    /** Search field font; slightly larger than [SplitFieldFont]. */
    val SplitSearchFieldFont    = 13.sp
    val SplitChipFont           = 11.sp
    val SplitListName           = 13.sp
    val SplitListMeta           = 11.sp
    val SplitPinDialogWidth     = 280.dp
    val SplitPinKeyFont         = 16.sp
    /**
     * Weights are relative, so only their ratio matters; summing to 1 lets them read as shares,
     * e.g. a 560.dp row splits into about 212.8.dp and 347.2.dp.
     */
    val SplitLeftPanelWeight    = 0.38f
    val SplitRightPanelWeight   = 0.62f

    // ── Offline PIN screen ──────
    val OfflinePinTitle          = 18.sp
    val OfflinePinSubtitle       = 13.sp
    /** Large PIN glyph size. */
    val OfflinePinDigits         = 28.sp
    val OfflinePinLetterSpacing  = 4.sp
    val OfflinePinMissionTitle   = 10.sp
    val OfflinePinWarningTitle   = 13.sp
    val OfflinePinWarningBody    = 12.sp
    val OfflinePinButton         = 13.sp
    val OfflinePinCopy           = 10.sp
    val OfflinePinActionButtonWidth = 250.dp
    val OfflinePinButtonHeight   = 44.dp
    /** Per-digit PIN entry box edge length. */
    val OfflinePinDigitBoxSize = 44.dp
    val OfflinePinDigitFont = 18.sp
    /**
     * A single row of n digit boxes spans n × 44 + (n − 1) × 8 dp, e.g. 200.dp for four, which is
     * narrower than OfflinePinActionButtonWidth.
     */
    val OfflinePinDigitGap = 8.dp
    val OfflinePinCardPaddingHorizontal = 24.dp
    val OfflinePinCardPaddingVertical = 18.dp
    val OfflinePinCardCornerRadius = 14.dp
    val OfflinePinSectionSpacing = 12.dp
}
