/*
 * Shows a flight thumbnail from a local image file when that file exists, and otherwise a muted
 * flight icon, inside a box clipped to the given shape with a tinted background. When the image is
 * shown, a scrim darkens it. A border in the same shape is drawn over either content.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

import java.io.File

/**
 * The caller's modifier sets the size. The icon stays a fixed 16dp and is centred in the box.
 */
@Composable
fun RecentFlightSatelliteThumbnail(
    path: String?,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
    contentDescription: String? = null,
) {
    // Keyed on path, so the existence check runs only when the path changes. A file deleted or
    // created later is not noticed until then. A null or missing path yields null, which selects
    // the icon.
    val file = remember(path) { path?.let(::File)?.takeIf(File::exists) }

    Box(
        modifier = modifier
            .clip(shape)
            .background(DashboardChromeColors.thumbnailWell),
        contentAlignment = Alignment.Center,
    ) {
        if (file == null) {
            Icon(
                imageVector = Icons.Outlined.Flight,
                contentDescription = contentDescription,
                modifier = Modifier.size(16.dp),
                tint = DashboardChromeColors.textMuted.copy(alpha = 0.7f),
            )
        } else {
            AsyncImage(
                model = file,
                contentDescription = contentDescription,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // Declared after the image so it is drawn on top of it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DashboardChromeColors.thumbnailScrim),
            )
        }

        // Last child, so it is drawn above both branches. matchParentSize lets it follow the box
        // without affecting its measured size. Using the same shape as the clip keeps the stroke
        // on the rounded corners.
        Box(
            modifier = Modifier
                .matchParentSize()
                .border(1.dp, DashboardChromeColors.thumbnailBorder, shape),
        )
    }
}
