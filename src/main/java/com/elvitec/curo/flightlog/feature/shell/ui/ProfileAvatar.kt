/*
 * Shows a user's avatar inside a clipped, filled tile. A non-blank image URL is loaded
 * asynchronously with Coil and cropped to fill the shape. A missing or blank URL, a load still in
 * progress and a failed load all show the same tinted person icon, so the tile never renders
 * empty.
 */
package com.elvitec.curo.flightlog.feature.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent

@Composable
fun ProfileAvatar(
  imageUrl: String?,
  displayName: String,
  modifier: Modifier = Modifier,
  shape: Shape = CircleShape,
) {
  val colors = MaterialTheme.colorScheme
  // Trimming first and then applying takeIf turns null, empty and whitespace-only values into
  // null, so a URL like "   " never reaches the image loader.
  val normalizedUrl = imageUrl?.trim()?.takeIf { it.isNotEmpty() }
  // Clip and background are chained onto the caller's modifier, so the icon fallback and the
  // loaded image share the same shape and surfaceVariant fill.
  Box(
    modifier = modifier
      .clip(shape)
      .background(colors.surfaceVariant),
    contentAlignment = Alignment.Center,
  ) {
    if (normalizedUrl == null) {
      Icon(
        imageVector = Icons.Outlined.Person,
        contentDescription = null,
        modifier = Modifier.size(28.dp),
        tint = colors.onSurfaceVariant,
      )
      // Returning from the Box lambda here skips creating the async image entirely when there is
      // no usable URL.
      return@Box
    }

    SubcomposeAsyncImage(
      model = normalizedUrl,
      contentDescription = displayName,
      modifier = Modifier.fillMaxSize(),
    ) {
      // Placeholder icon while loading or after a failed load.
      if (painter.state is AsyncImagePainter.State.Success) {
        // Crop scales the image to cover the whole clipped area and cuts off any overflow, so
        // there are no letterbox gaps.
        SubcomposeAsyncImageContent(
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
        )
      } else {
        // This branch handles every painter state other than Success, including Loading and Error.
        Icon(
          imageVector = Icons.Outlined.Person,
          contentDescription = null,
          modifier = Modifier.size(28.dp),
          tint = colors.onSurfaceVariant,
        )
      }
    }
  }
}
