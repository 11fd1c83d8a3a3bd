package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.material3.Typography

/**
 * Material type scale on the Curo fonts: display, headline and title styles use the heading
 * family, body and label styles the body family. Read only after CuroFontFamilies.install, as
 * CuroFlightLogTheme does.
 */
val curoTypography: Typography
    get() {
        val base = Typography()
        val heading = CuroFontFamilies.heading
        val body = CuroFontFamilies.body
        return Typography(
            displayLarge = base.displayLarge.copy(fontFamily = heading),
            displayMedium = base.displayMedium.copy(fontFamily = heading),
            displaySmall = base.displaySmall.copy(fontFamily = heading),
            headlineLarge = base.headlineLarge.copy(fontFamily = heading),
            headlineMedium = base.headlineMedium.copy(fontFamily = heading),
            headlineSmall = base.headlineSmall.copy(fontFamily = heading),
            titleLarge = base.titleLarge.copy(fontFamily = heading),
            titleMedium = base.titleMedium.copy(fontFamily = heading),
            titleSmall = base.titleSmall.copy(fontFamily = heading),
            bodyLarge = base.bodyLarge.copy(fontFamily = body),
            bodyMedium = base.bodyMedium.copy(fontFamily = body),
            bodySmall = base.bodySmall.copy(fontFamily = body),
            labelLarge = base.labelLarge.copy(fontFamily = body),
            labelMedium = base.labelMedium.copy(fontFamily = body),
            labelSmall = base.labelSmall.copy(fontFamily = body),
        )
    }
