package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState

/** Routes back to the Login screen. */
internal suspend fun routeToLogin(
    screen: MutableState<ShellRoute>
) {
    // Nothing here suspends; the route is set at once.
    screen.value = ShellRoute.Login
}
