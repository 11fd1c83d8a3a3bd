/*
 * Holds two composable slot lambdas for the login success screen. The first picks the avatar
 * content from a Coil SubcomposeAsyncImage painter's state, and the second is a row-scoped label.
 * The avatar lambda reads painter.state, so as the state changes it can move from the spinner to
 * the image or the icon.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors

/**
 * These are vals in an object, so each time a lambda is referenced the same instance is reused.
 */
@Suppress("SpellCheckingInspection")
internal object ComposableSingletonsLoginSuccessScreen {
    // Avatar image: the loaded image, a spinner while loading, otherwise a person icon.
    internal val avatarImageContent: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        when (painter.state) {
            is AsyncImagePainter.State.Success -> {
                // Crop together with fillMaxSize fills the whole avatar area and clips any
                // overflow instead of leaving empty bands.
                SubcomposeAsyncImageContent(
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            is AsyncImagePainter.State.Loading -> {
                // This is a small 18.dp spinner with a thin 2.dp stroke, drawn in the brand
                // orange.
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = CuroColors.coreOrange,
                    strokeWidth = 2.dp
                )
            }
            else -> {
                // Every other state falls back to this icon. The content description is null, so
                // accessibility services treat it as decorative.
                Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = CuroColors.textMuted
                )
            }
        }
    }

    /**
     * The RowScope receiver means this label can only go into a Row-based slot, and its text comes
     * from a string resource.
     */
    internal val loginAgainLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.login_again),
            fontWeight = FontWeight.SemiBold
        )
    }
}
