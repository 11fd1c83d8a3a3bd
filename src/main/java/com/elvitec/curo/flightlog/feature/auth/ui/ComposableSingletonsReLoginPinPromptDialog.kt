/*
 * Supplies two bold, letter-spaced button labels for a re-login PIN prompt. Their text comes from
 * the keep and set-new prompt string resources. Both are RowScope lambdas created once with the
 * object.
 */
@file:Suppress("unused")

package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R

internal object ComposableSingletonsReLoginPinPromptDialog {
    /**
     * stringResource resolves the text in the current locale. The bold weight and 0.5 sp spacing
     * match the set-new label.
     */
    internal val keepLabel: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.relogin_pin_prompt_keep), fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp) }

    internal val setNewLabel: @Composable (RowScope.() -> Unit) = { Text(text = stringResource(R.string.relogin_pin_prompt_set_new), fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp) }
}
