/*
 * Wraps app content in Material 3 with a fixed dark colour scheme and the app typography, after
 * installing the custom font families for the current context. The scheme is built once at file
 * level, so every call shares the same instance.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Background and surface use the same colour, so default Material surfaces are not set apart from
 * the screen behind them.
 */
private val AppColorScheme = darkColorScheme(
    primary = CuroColors.coreOrange,
    onPrimary = Color.White,
    secondary = CuroColors.grey,
    onSecondary = CuroColors.darkGrey,
    background = CuroColors.screenBackground,
    onBackground = Color.White,
    surface = CuroColors.screenBackground,
    onSurface = Color.White,
    surfaceVariant = CuroColors.carbonElevated,
    onSurfaceVariant = CuroColors.neutralLight,
    outline = CuroColors.carbon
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
