/*
 * Exposes the view model's offline PIN comparison as a remembered suspend predicate, recreated
 * only when the view model changes.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberMatchesOfflinePinAction(
    vm: MainViewModel,
): suspend (String) -> Boolean = remember(vm) {
    { candidate -> vm.matchesCurrentOfflinePin(candidate) }
}
