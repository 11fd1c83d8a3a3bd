/*
 * Shows a modal card over a dimmed scrim that lists three data items with check marks and offers a
 * cancel and an allow button. The two buttons call the two callbacks directly, and a back press
 * reaches onCancel through the dialog's dismiss request. The dialog holds no state of its own and
 * stays on screen until the caller stops composing it, so closing it after either callback is up
 * to the caller.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

/**
 * Consent asked once after sign-in: what the app reads and syncs for the account (profile, flight
 * logs, sync data). Allow calls [onAllow]; cancel or back calls [onCancel].
 */
@Composable
fun OAuthConsentDialog(
    onAllow: () -> Unit,
    onCancel: () -> Unit,
) {
    // Clicks outside the card are ignored, while back still counts as cancel. Turning off the
    // platform default width lets the dialog window span the screen, so the scrim box below can
    // cover it and the card can size itself.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CuroColors.dialogScrim),
            contentAlignment = Alignment.Center,
        ) {
            // widthIn comes before fillMaxWidth, so the 88% applies to the already capped width. A
            // 400dp window gives a 352dp card. A 1000dp window is first capped to 560dp and gives
            // about 493dp. Height stops at 480dp, and taller content scrolls inside.
            Surface(
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(0.88f)
                    .heightIn(max = 480.dp),
                shape = RoundedCornerShape(20.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, DashboardChromeColors.border),
            ) {
                // Scroll comes before padding, so the 24dp inset scrolls along with the content.
                // The buttons stay reachable when the 480dp cap cuts the column short.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.oauth_consent_brand_title),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = CuroColors.textPrimary,
                    )
                    Text(
                        text = stringResource(R.string.oauth_consent_description),
                        style = MaterialTheme.typography.bodyMedium,
                        color = CuroColors.textMuted,
                    )
                    // The three items are fixed. Each label is resolved here and passed in as
                    // plain text.
                    ConsentItem(stringResource(R.string.oauth_consent_item_profile))
                    ConsentItem(stringResource(R.string.oauth_consent_item_flight_logs))
                    ConsentItem(stringResource(R.string.oauth_consent_item_sync_data))
                    // Cancel sits before allow in the row. Both buttons keep a minimum height of
                    // 44dp even with short labels.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        OutlinedButton(
                            onClick = onCancel,
                            modifier = Modifier.heightIn(min = 44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = CuroColors.textPrimary),
                            border = BorderStroke(1.dp, CuroColors.cardBorder),
                        ) {
                            Text(stringResource(R.string.oauth_consent_cancel))
                        }
                        Button(
                            onClick = onAllow,
                            modifier = Modifier.heightIn(min = 44.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = CuroColors.coreOrange,
                                contentColor = CuroColors.textOnOrange,
                            ),
                        ) {
                            Text(stringResource(R.string.oauth_consent_allow))
                        }
                    }
                }
            }
        }
    }
}

/**
 * One consent row: a green check beside the label, centred vertically and 10dp apart.
 */
@Composable
private fun ConsentItem(text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon has its own content description, so screen readers announce the check as well
        // as the label text.
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = stringResource(R.string.consent_item_check_description),
            tint = CuroColors.onlineGreen,
            modifier = Modifier.size(18.dp),
        )
        Text(text = text, style = MaterialTheme.typography.bodyMedium, color = CuroColors.textPrimary)
    }
}
