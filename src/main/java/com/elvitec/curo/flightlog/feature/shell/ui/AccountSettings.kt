package com.elvitec.curo.flightlog.feature.shell.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Password
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.feature.auth.ui.OfflinePinKeypadDialog
import com.elvitec.curo.flightlog.feature.auth.ui.appendOfflinePinDigit
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroColors
import com.elvitec.curo.flightlog.feature.shell.ui.theme.CuroTextStyles
import com.elvitec.curo.flightlog.feature.shell.ui.theme.DashboardChromeColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Account page of the shell: who is signed in, and the PIN and sign-out actions. With an offline
 * PIN stored it offers reset and delete; without one, set. Every action only reports the tap.
 */
@Composable
fun AccountSettingsContent(
    displayName: String?,
    displayEmail: String?,
    memberSinceIso: String?,
    hasOfflinePin: Boolean,
    onBack: () -> Unit,
    onResetPin: () -> Unit,
    onRequestDeletePin: () -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.flight_log_detail_back),
                    tint = DashboardChromeColors.text,
                )
            }
            Column {
                Text(
                    text = stringResource(R.string.account_settings_title),
                    color = DashboardChromeColors.text,
                    style = CuroTextStyles.heading(fontSize = 20.sp, fontWeight = FontWeight.Bold),
                )
                Text(
                    text = if (displayName != null) {
                        stringResource(R.string.account_settings_subtitle_named, displayName)
                    } else {
                        stringResource(R.string.account_settings_subtitle)
                    },
                    color = DashboardChromeColors.textMuted,
                    style = CuroTextStyles.body(fontSize = 13.sp),
                )
            }
        }

        // Identity card: the signed-in name, email and account id.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(DashboardChromeColors.popupBackgroundColor, RoundedCornerShape(16.dp))
                .border(1.dp, DashboardChromeColors.border, RoundedCornerShape(16.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = stringResource(R.string.account_settings_signed_in_prefix),
                color = DashboardChromeColors.textMuted,
                style = CuroTextStyles.body(fontSize = 11.sp, letterSpacing = 0.5.sp),
            )
            Text(
                text = displayName ?: stringResource(R.string.dashboard_current_pilot_unknown),
                color = DashboardChromeColors.text,
                style = CuroTextStyles.heading(fontSize = 16.sp),
            )
            displayEmail?.let {
                Text(text = it, color = DashboardChromeColors.textSoft, style = CuroTextStyles.body(fontSize = 13.sp))
            }
            memberSinceIso?.let {
                Text(
                    text = "${stringResource(R.string.account_settings_account_id)}: $it",
                    color = DashboardChromeColors.textMuted,
                    style = CuroTextStyles.body(fontSize = 12.sp),
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Outlined.Lock, contentDescription = null, tint = DashboardChromeColors.emerald, modifier = Modifier.size(14.dp))
                Text(
                    text = stringResource(R.string.account_settings_session_encrypted),
                    color = DashboardChromeColors.emerald,
                    style = CuroTextStyles.body(fontSize = 12.sp),
                )
            }
        }

        if (hasOfflinePin) {
            AccountSettingsActionRow(
                icon = Icons.Outlined.Password,
                title = stringResource(R.string.account_settings_reset_pin),
                description = stringResource(R.string.account_settings_reset_pin_desc),
                onClick = onResetPin,
            )
            AccountSettingsActionRow(
                icon = Icons.Outlined.Delete,
                title = stringResource(R.string.account_settings_delete_pin),
                description = stringResource(R.string.account_settings_delete_pin_desc),
                onClick = onRequestDeletePin,
            )
        } else {
            AccountSettingsActionRow(
                icon = Icons.Outlined.Password,
                title = stringResource(R.string.account_settings_set_pin),
                description = stringResource(R.string.account_settings_set_pin_desc),
                onClick = onResetPin,
            )
        }
        AccountSettingsActionRow(
            icon = Icons.AutoMirrored.Outlined.Logout,
            title = stringResource(R.string.account_settings_logout),
            description = stringResource(R.string.account_settings_logout_desc),
            onClick = onLogout,
            accent = DashboardChromeColors.orange,
        )
    }
}

@Composable
private fun AccountSettingsActionRow(
    icon: ImageVector,
    title: String,
    description: String,
    onClick: () -> Unit,
    accent: Color = DashboardChromeColors.text,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardChromeColors.popupBackgroundColor, RoundedCornerShape(14.dp))
            .border(1.dp, DashboardChromeColors.border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(20.dp))
        Column {
            Text(text = title, color = accent, style = CuroTextStyles.heading(fontSize = 14.sp))
            Text(text = description, color = DashboardChromeColors.textMuted, style = CuroTextStyles.body(fontSize = 12.sp))
        }
    }
}

/**
 * Confirmation over the account page. Logout asks once and then calls [onLogoutConfirmed].
 * Deleting the PIN asks once, then asks for the current PIN on the keypad: a wrong PIN shows an
 * error, the right one deletes it through [onDeleteCurrentAccountPin] and then calls
 * [onDeleteOfflinePinConfirmed].
 */
@Composable
fun AccountSettingsConfirmOverlay(
    confirm: AccountSettingsConfirm,
    onDismiss: () -> Unit,
    onDeleteOfflinePinConfirmed: () -> Unit,
    onDeleteCurrentAccountPin: suspend () -> Unit,
    onVerifyCurrentPin: suspend (String) -> Boolean,
    onLogoutConfirmed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val askDeletePin = remember { mutableStateOf(false) }
    val deletePin = remember { mutableStateOf("") }
    val deletePinError = remember { mutableStateOf(false) }
    val isWorking = remember { mutableStateOf(false) }

    if (confirm == AccountSettingsConfirm.DeletePin && askDeletePin.value) {
        OfflinePinKeypadDialog(
            title = stringResource(R.string.account_settings_delete_pin_enter_title),
            pin = deletePin.value,
            onDismiss = { if (!isWorking.value) onDismiss() },
            onDigit = DeletePinDigitHandler(
                scope,
                deletePinError,
                askDeletePin,
                isWorking,
                onVerifyCurrentPin,
                onDeleteCurrentAccountPin,
                onDeleteOfflinePinConfirmed,
                deletePin,
            ),
            onBackspace = {
                deletePin.value = deletePin.value.dropLast(1)
                deletePinError.value = false
            },
            subtitle = stringResource(R.string.account_settings_delete_pin_enter_subtitle),
            showError = deletePinError.value,
            error = stringResource(R.string.offline_pin_login_error),
            enabled = !isWorking.value,
            submitting = isWorking.value,
        )
        return
    }

    val isLogout = confirm == AccountSettingsConfirm.Logout
    // The scrim takes taps outside the card as a dismiss; the card swallows its own taps.
    Box(
        modifier = modifier
            .background(CuroColors.dialogScrim)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier
                .widthIn(max = 400.dp)
                .fillMaxWidth(0.88f)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {}),
            shape = RoundedCornerShape(20.dp),
            color = DashboardChromeColors.popupBackgroundColor,
            border = BorderStroke(1.dp, DashboardChromeColors.border),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(if (isLogout) R.string.account_settings_logout_title else R.string.account_settings_delete_pin_title),
                    color = DashboardChromeColors.text,
                    style = CuroTextStyles.heading(fontSize = 18.sp, fontWeight = FontWeight.Bold),
                )
                Text(
                    text = stringResource(if (isLogout) R.string.account_settings_logout_body else R.string.account_settings_delete_pin_body),
                    color = DashboardChromeColors.textMuted,
                    style = CuroTextStyles.body(fontSize = 13.sp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        border = BorderStroke(1.dp, DashboardChromeColors.border),
                    ) {
                        Text(
                            text = stringResource(if (isLogout) R.string.cancel else R.string.account_settings_delete_pin_dismiss),
                            color = DashboardChromeColors.text,
                        )
                    }
                    Button(
                        onClick = { if (isLogout) onLogoutConfirmed() else askDeletePin.value = true },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = DashboardChromeColors.orange,
                            contentColor = Color.White,
                        ),
                    ) {
                        Text(stringResource(if (isLogout) R.string.account_settings_logout else R.string.account_settings_delete_pin_confirm))
                    }
                }
            }
        }
    }
}

/**
 * One keypad digit of the delete-PIN entry: appends it, and once four digits stand, checks the
 * PIN and deletes it through [confirmDeletePin]. Digits are ignored while a check runs.
 */
internal fun enterDeletePinDigit(
    scope: CoroutineScope,
    deletePinError: MutableState<Boolean>,
    askDeletePin: MutableState<Boolean>,
    isWorking: MutableState<Boolean>,
    onVerifyPin: suspend (String) -> Boolean,
    onDeletePin: suspend () -> Unit,
    onDismiss: () -> Unit,
    deletePin: MutableState<String>,
    digit: String,
) {
    if (isWorking.value) return
    deletePinError.value = false
    deletePin.value = appendOfflinePinDigit(deletePin.value, digit)
    if (deletePin.value.length < OfflinePinRules.LENGTH) return
    isWorking.value = true
    val pin = deletePin.value
    scope.launch {
        confirmDeletePin(
            onVerifyPin = onVerifyPin,
            deletePin = pin,
            onDeletePin = onDeletePin,
            onDismiss = onDismiss,
            setDeletePin = { deletePin.value = it },
            setDeletePinError = { deletePinError.value = it },
            setIsWorking = { isWorking.value = it },
            setAskDeletePin = { askDeletePin.value = it },
        )
    }
}
