/*
 * Builds a remembered suspend action that either changes an existing offline PIN or sets a first
 * one, chosen from the user in the UI state read at call time. On success it shows a notification
 * whose texts match the chosen case, and in every case it returns the view model's result
 * unchanged.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.usecase.ResetOfflinePinResult
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberResetOrSetOfflinePinAction(
    vm: MainViewModel,
    activity: MainActivity,
    context: Context,
    scope: CoroutineScope,
    state: State<MainUiState>,
): suspend (String, String) -> ResetOfflinePinResult = remember(
    vm,
    activity,
    context,
    scope,
    state,
) {
    { currentPin, newPin ->
        val user = state.value.user
        // A valid stored PIN means the user is changing it; otherwise a first PIN is being set.
        val hadConfiguredPin = OfflinePinRules.isValid(user?.offlinePin ?: "")
        // currentPin is used only on the reset path; the set path passes newPin alone.
        val result = if (hadConfiguredPin) vm.resetOfflinePin(currentPin, newPin) else vm.setOfflinePin(newPin)
        // Results other than Success trigger no notification and are simply returned to the
        // caller.
        if (result == ResetOfflinePinResult.Success) {
            activity.notificationManager.show(
                NotificationType.SUCCESS,
                context.getString(
                    if (hadConfiguredPin) R.string.reset_pin_success_title else R.string.set_pin_success_title,
                ),
                context.getString(
                    if (hadConfiguredPin) R.string.reset_pin_success_subtitle else R.string.set_pin_success_subtitle,
                ),
                scope,
            )
        }
        result
    }
}
