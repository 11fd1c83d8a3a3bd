/*
 * Renders OAuthLoadingContent at full size, showing the preparing-signing message unless the
 * caller passes another string resource.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elvitec.curo.flightlog.R

@Composable
fun OAuthAwaitingScreen(
    modifier: Modifier = Modifier,
    messageRes: Int = R.string.oauth_preparing_signing,
) {
    // The caller's modifiers come before fillMaxSize in the chain.
    OAuthLoadingContent(modifier.fillMaxSize(), messageRes)
}
