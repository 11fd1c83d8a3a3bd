/*
 * Returns a remembered suspend action that switches the shell to its main route by writing the
 * shared screen state, which readers of that state observe.
 */
package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun rememberNavigateToMainAction(
    screen: MutableState<ShellRoute>,
): suspend CoroutineScope.() -> Unit = remember(screen) {
    {
        screen.value = ShellRoute.Main
    }
}
