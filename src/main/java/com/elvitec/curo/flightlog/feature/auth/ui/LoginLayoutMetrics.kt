package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared geometry for the auth layouts so they keep the same card proportions,
 * type scale, and control heights.
 */
object LoginLayoutMetrics {

    // Core card
    val cardMaxWidth            = 267.dp

    /** Wider than [cardMaxWidth] for the offline gate card. */
    val offlineGateCardMaxWidth = 360.dp
    val screenPaddingHorizontal = 16.dp
    val screenPaddingVertical  = 12.dp
    val cardPaddingHorizontal = 16.dp
    val cardPaddingVertical = 12.dp

    /** Offline gate card interior padding. */
    val offlineGateCardPaddingHorizontal = 22.dp
    val offlineGateCardPaddingVertical = 18.dp
    val cardCornerRadius        = 11.dp
    /**
     * This has the same value as fieldCornerRadius; change both together to keep buttons and
     * fields matching.
     */
    val buttonCornerRadius      = 7.dp
    val fieldCornerRadius       = 7.dp
    val sectionSpacing = 13.dp

    val offlineGateSectionSpacing = 16.dp
    val innerBlockSpacing = 12.dp
    val headerItemSpacing = 4.dp

    // Divider row internals
    val dividerGap              = 8.dp
    val formFieldSpacing        = 5.dp

    val buttonHeight            = 32.dp

    /** Primary CTA in offline gate — larger than [buttonHeight]. */
    val offlineGateButtonHeight = 40.dp
    val fieldHeight = 33.dp
    val logoSize = 27.dp
    val offlineGateIconSize = 36.dp
    val iconSmall = 12.dp
    val iconField = 12.dp
    val avatarSize = 22.dp

    // Text scale
    val fontBrandTitle          = 19.sp

    /** Offline welcome title — slightly larger than [fontBrandTitle]. */
    val offlineGateTitle        = 20.sp
    val fontBrandSubtitle       = 10.sp

    /** Offline welcome body — slightly larger than [fontButton]. */
    val offlineGateSubtitle     = 12.sp
    val fontButton              = 11.sp

    /** Offline gate primary CTA — larger than [fontButton]. */
    val offlineGateButtonFont   = 12.sp
    /**
     * This is the smallest text size here. Sizes in sp grow with the system font scale while dp
     * heights such as fieldHeight stay fixed, so check text changes against the control heights
     * they sit in.
     */
    val fontSectionLabel        = 8.sp
    val fontField = 10.sp
    val fontOrLabel = 10.sp
    val letterSpacingBrand      = 1.7.sp
    val letterSpacingSectionLabel = 0.8.sp

    // Wide layouts
    /** Switch to side-by-side panels when the window is at least this wide. */
    val splitMinWidthForSideBySide = 560.dp

    val splitPanelGap           = 16.dp
    val splitPanelCornerRadius  = 16.dp
    val splitPanelPaddingHorizontal = 20.dp
    val splitPanelPaddingVertical = 16.dp

    /** Spacing between action buttons in the split layout. */
    val splitActionButtonGap = 12.dp
    val splitSectionSpacing     = 12.dp
    val splitInnerSpacing       = 10.dp

    /** Secondary button height in the split layout. */
    val splitButtonHeight       = 40.dp

    /** Primary stacked CTA — a touch taller than [splitButtonHeight]. */
    val splitPrimaryCtaHeight   = 46.dp
    /**
     * 20.dp is half of splitButtonHeight, so 40.dp buttons get fully round ends, while the 46.dp
     * primary CTA keeps a short straight edge.
     */
    val splitButtonCornerRadius = 20.dp
    val splitFieldHeight        = 38.dp

    /** Search field height in the split layout. */
    val splitSearchFieldHeight  = 36.dp
    val splitFieldCornerRadius  = 8.dp
    val splitChipCornerRadius   = 6.dp
    val splitListItemCornerRadius = 8.dp
    val splitListItemSpacing    = 6.dp
    val splitAvatarSize         = 36.dp

    /** Large intro glyph for wide OAuth shells. */
    val splitWebIconSize        = 48.dp
    val splitIconSmall          = 16.dp
    val splitIconMedium         = 18.dp
    val splitWebTitle           = 18.sp
    val splitWebBody            = 12.sp
    val splitWebInfo            = 10.sp
    val splitWebTextHorizontalPadding = 10.dp
    val splitWebIconToTitleSpacing = 18.dp
    val splitWebTitleToBodySpacing = 14.dp
    val splitWebBodyToButtonSpacing = 18.dp
    val splitWebButtonToInfoSpacing = 14.dp
    val splitButtonFont         = 13.sp
    val splitSectionLabel       = 11.sp
    val splitFieldFont          = 12.sp

    /** Search field font; slightly larger than [splitFieldFont]. */
    val splitSearchFieldFont    = 13.sp
    val splitChipFont           = 11.sp
    val splitListName           = 13.sp
    val splitListMeta           = 11.sp
    val splitPinDialogWidth     = 280.dp
    val splitPinKeyFont         = 16.sp
    /**
     * Weights are relative, so only their ratio matters; summing to 1 lets them read as shares,
     * e.g. a 560.dp row splits into about 212.8.dp and 347.2.dp.
     */
    val splitLeftPanelWeight    = 0.38f
    val splitRightPanelWeight   = 0.62f

    // ── Offline PIN screen ──────
    val offlinePinTitle          = 18.sp
    val offlinePinSubtitle       = 13.sp
    /** Large PIN glyph size. */
    val offlinePinDigits         = 28.sp
    val offlinePinLetterSpacing  = 4.sp
    val offlinePinMissionTitle   = 10.sp
    val offlinePinWarningTitle   = 13.sp
    val offlinePinWarningBody    = 12.sp
    val offlinePinButton         = 13.sp
    val offlinePinCopy           = 10.sp
    val offlinePinActionButtonWidth = 250.dp
    val offlinePinButtonHeight   = 44.dp
    /** Per-digit PIN entry box edge length. */
    val offlinePinDigitBoxSize = 44.dp
    val offlinePinDigitFont = 18.sp
    /**
     * A single row of n digit boxes spans n × 44 + (n − 1) × 8 dp, e.g. 200.dp for four, which is
     * narrower than offlinePinActionButtonWidth.
     */
    val offlinePinDigitGap = 8.dp
    val offlinePinCardPaddingHorizontal = 24.dp
    val offlinePinCardPaddingVertical = 18.dp
    val offlinePinCardCornerRadius = 14.dp
    val offlinePinSectionSpacing = 12.dp
}
