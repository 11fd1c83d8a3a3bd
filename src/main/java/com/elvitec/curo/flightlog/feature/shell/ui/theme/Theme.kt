package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val AppColorScheme = darkColorScheme(
    primary = CuroColors.CoreOrange,
    onPrimary = Color.White,
    secondary = CuroColors.Grey,
    onSecondary = CuroColors.DarkGrey,
    background = CuroColors.ScreenBackground,
    onBackground = Color.White,
    surface = CuroColors.ScreenBackground,
    onSurface = Color.White,
    surfaceVariant = CuroColors.CarbonElevated,
    onSurfaceVariant = CuroColors.NeutralLight,
    outline = CuroColors.Carbon
)

@Composable
fun CuroFlightLogTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Install the font families once per context.
    remember(context) {
        CuroFontFamilies.install(context)
        true
    }

    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = curoTypography,
        content = content
    )
}
