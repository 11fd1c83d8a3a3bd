/*
 * Draws a thin rounded bar whose fill covers the fraction of the track width given by progress.
 */
package com.elvitec.curo.flightlog.feature.shell.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CuroLinearProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    trackColor: Color = CuroColors.progressTrack,
    fillColor: Color = CuroColors.progressFill,
    barHeight: Dp = 6.dp,
    cornerRadius: Dp = 3.dp,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Out-of-range input is pinned: 1.4 gives a full bar, and -0.2 gives 0 with no fill drawn.
    val clampedProgress = progress.coerceIn(0f, 1f)

    Box(
        modifier = modifier
            .height(barHeight)
            .clip(shape)
            .background(trackColor),
    ) {
        // At zero the fill box is not composed at all.
        if (clampedProgress > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(clampedProgress)
                    .background(fillColor),
            )
        }
    }
}
