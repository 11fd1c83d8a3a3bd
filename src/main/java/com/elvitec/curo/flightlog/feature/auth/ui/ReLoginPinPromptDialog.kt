/*
 * Shows a modal prompt that offers two choices, keeping the current app PIN or setting a new one,
 * and reports the choice only through the two callbacks passed in. The dialog holds no state of
 * its own, so the caller decides what each callback does and when to stop showing it. Back press
 * and the keep button both call onKeepCurrentPin, so leaving without choosing counts as keeping
 * the current PIN.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * Asks whether to create a **new** app PIN or keep unlocking with the existing one.
 */
@Composable
fun ReLoginPinPromptDialog(
    onSetNewPin: () -> Unit,
    onKeepCurrentPin: () -> Unit,
) {
    // Back press is routed to onKeepCurrentPin, but taps outside the card do nothing because
    // dismissOnClickOutside is false. Platform default width is off so the inner Box can fill the
    // window and draw its own scrim.
    Dialog(
        onDismissRequest = onKeepCurrentPin,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // This full-size box paints the scrim over the whole window and centers the card inside
        // it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CuroColors.dialogScrim),
            contentAlignment = Alignment.Center,
        ) {
            // The card is 88% of the available width, capped at 560 dp: a 400 dp window gives 352
            // dp, while a 1000 dp window gives 560 dp rather than 880 dp. Height is capped at 420
            // dp, and with zero elevation only the border outlines the card.
            Surface(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(0.88f)
                    .heightIn(max = 420.dp),
                shape = RoundedCornerShape(20.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = BorderStroke(1.dp, DashboardChromeColors.border),
            ) {
                // Scrolling keeps the content reachable when it grows taller than the 420 dp cap,
                // for example with large font scaling. Padding comes after the scroll modifier, so
                // it scrolls with the content.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The logo box is 55% of the column width and 36 dp high, and Fit keeps the
                    // image's aspect ratio inside that box.
                    Image(
                        painter = painterResource(R.drawable.ic_logo),
                        contentDescription = stringResource(R.string.app_name),
                        modifier = Modifier
                            .fillMaxWidth(0.55f)
                            .height(36.dp),
                        contentScale = ContentScale.Fit,
                    )
                    Text(
                        text = stringResource(R.string.relogin_pin_prompt_title),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = CuroColors.textPrimary,
                        letterSpacing = 0.4.sp,
                    )
                    Text(
                        text = stringResource(R.string.relogin_pin_prompt_description),
                        style = MaterialTheme.typography.bodyMedium,
                        color = CuroColors.textMuted,
                    )
                    // Keep comes before Set new, so in left-to-right layouts the outlined action
                    // sits on the left and the filled orange one on the right.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedButton(
                            onClick = onKeepCurrentPin,
                            modifier = Modifier
                                .heightIn(min = 44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = CuroColors.textPrimary,
                            ),
                            border = BorderStroke(1.dp, CuroColors.cardBorder),
                        ) {
                            Text(stringResource(R.string.relogin_pin_prompt_keep))
                        }
                        // This is the only path to onSetNewPin. The dialog never hides itself, so
                        // the caller must stop composing it after either callback.
                        Button(
                            onClick = onSetNewPin,
                            modifier = Modifier
                                .heightIn(min = 44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = CuroColors.coreOrange,
                                contentColor = CuroColors.textOnOrange,
                            ),
                        ) {
                            Text(stringResource(R.string.relogin_pin_prompt_set_new))
                        }
                    }
                }
            }
        }
    }
}
