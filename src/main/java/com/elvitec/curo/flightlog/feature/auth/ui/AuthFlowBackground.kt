package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors

/** Opacity of the scrim over the background image, the same as on the login screens. */
private const val AUTH_FLOW_BACKGROUND_OVERLAY_ALPHA = 0.82f

/**
 * Full-screen backdrop of the auth flow screens: the background image under a dark scrim, with
 * [content] drawn on top in a full-size box.
 */
@Composable
fun AuthFlowBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    Surface(modifier = modifier.fillMaxSize(), color = CuroColors.backgroundOverlay) {
        Box(modifier = Modifier.fillMaxSize()) {
            Image(
                painter = painterResource(R.drawable.background),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(CuroColors.backgroundOverlay.copy(alpha = AUTH_FLOW_BACKGROUND_OVERLAY_ALPHA)),
            )
            content()
        }
    }
}
