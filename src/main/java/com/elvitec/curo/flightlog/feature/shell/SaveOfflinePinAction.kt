/*
 * Exposes the view model's offline PIN save as a remembered suspend function that returns the view
 * model's Boolean result.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberSaveOfflinePinAction(
    vm: MainViewModel,
): suspend (String) -> Boolean = remember(vm) {
    { pin -> vm.saveOfflinePin(pin) }
}
