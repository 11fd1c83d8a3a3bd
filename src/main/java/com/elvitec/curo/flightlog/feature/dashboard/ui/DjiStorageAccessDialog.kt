/*
 * Shows a full-screen Compose dialog that asks the user to allow or deny access to DJI storage and
 * reports the choice through two callbacks. The public composable paints its own scrim and centers
 * a card holding an icon, a title, body text and two full-width buttons. The private helper draws
 * the folder icon inside a tinted circle. The dialog keeps no state: it stays on screen for as
 * long as the caller composes it, so the caller must stop composing it after either callback.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors

private val DialogIconCircleBackground = CuroColors.warningCardBackground
private val DialogIconTint = CuroColors.textLabel
/**
 * This reads the same label color as DialogIconTint but is a separate value, so changing it
 * recolors only the deny button's text and border, not the icon.
 */
private val DialogOutlineAccent = CuroColors.textLabel

/**
 * Asks the user to allow access to DJI storage; dismissing the dialog counts as [onDeny].
 */
@Composable
fun DjiStorageAccessDialog(
    onAllowAccess: () -> Unit,
    onDeny: () -> Unit
) {
    // Clicking outside is disabled, so onDismissRequest fires only on back press. Back press and
    // the deny button both call onDeny, so the caller sees one outcome for every refusal.
    Dialog(
        onDismissRequest = onDeny,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // With usePlatformDefaultWidth off, the window is not narrowed to the platform dialog
        // width. This box fills it, draws the scrim behind the card and centers the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(CuroColors.dialogScrim),
            contentAlignment = Alignment.Center
        ) {
            // Order matters here: widthIn caps the incoming maximum at 400dp before fillMaxWidth
            // takes 88% of it. On a 360dp screen the card is 0.88 × 360 ≈ 317dp, and on a 600dp
            // screen it is 0.88 × 400 = 352dp, not 400dp.
            Surface(
                modifier = Modifier
                    .widthIn(max = 400.dp)
                    .fillMaxWidth(0.88f),
                shape = RoundedCornerShape(20.dp),
                color = DashboardChromeColors.popupBackgroundColor,
                border = BorderStroke(1.dp, CuroColors.cardBorderSubtle)
            ) {
                // The 8dp spacing applies between the icon, title, body and the nested button
                // column.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 28.dp, vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    DjiStorageAccessDialogIcon()

                    Text(
                        text = stringResource(R.string.dji_storage_access_dialog_title),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = CuroColors.textPrimary,
                        textAlign = TextAlign.Center
                    )

                    // The fixed 18sp line height replaces the one from bodyMedium, so changing the
                    // theme typography won't change this line spacing.
                    Text(
                        text = stringResource(R.string.dji_storage_access_dialog_body),
                        style = MaterialTheme.typography.bodyMedium,
                        color = CuroColors.textMuted,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )

                    // The buttons sit 12dp apart. The extra 4dp top padding on Allow makes its gap
                    // from the body text 8 + 4 = 12dp, matching the gap between the buttons.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // onAllowAccess is passed straight through, so tapping it does not close
                        // the dialog by itself; the caller decides what happens next.
                        Button(
                            onClick = onAllowAccess,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = CuroColors.coreOrange,
                                contentColor = CuroColors.darkGrey
                            )
                        ) {
                            Text(
                                text = stringResource(R.string.dji_storage_access_allow),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }

                        OutlinedButton(
                            onClick = onDeny,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = DialogOutlineAccent
                            ),
                            border = BorderStroke(1.dp, DialogOutlineAccent)
                        ) {
                            Text(
                                text = stringResource(R.string.dji_storage_access_deny),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a folder on a 40dp circle that uses the warning card background color. The
 * contentDescription is null, so accessibility services treat the icon as decorative and the title
 * text carries the meaning.
 */
@Composable
private fun DjiStorageAccessDialogIcon() {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(DialogIconCircleBackground),
        contentAlignment = Alignment.Center
    ) {
        // The inner 32dp box positions the icon by its own align(Center), which overrides the
        // box's TopStart default.
        Box(
            modifier = Modifier.size(32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Outlined folder, no solid fill
            Icon(
                imageVector = Icons.Outlined.Folder,
                contentDescription = null,
                modifier = Modifier
                    .size(36.dp)
                    .align(Alignment.Center),
                tint = DialogIconTint
            )
        }
    }
}
