/*
 * Builds a remembered suspend action that clears the stored offline PIN through the view model and
 * then shows a localized success notification in the given scope.
 */
package com.elvitec.curo.flightlog.feature.shell

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.feature.shell.ui.notification.NotificationType
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberClearOfflinePinAction(
    vm: MainViewModel,
    activity: MainActivity,
    context: Context,
    scope: CoroutineScope,
): suspend () -> Unit = remember(vm, activity, context, scope) {
    {
        vm.clearOfflinePin()
        // The notification is shown only after clearOfflinePin returns, so if that call throws, no
        // success message appears.
        activity.notificationManager.show(
            NotificationType.SUCCESS,
            context.getString(R.string.account_settings_delete_pin_success_title),
            context.getString(R.string.account_settings_delete_pin_success_subtitle),
            scope,
        )
    }
}
