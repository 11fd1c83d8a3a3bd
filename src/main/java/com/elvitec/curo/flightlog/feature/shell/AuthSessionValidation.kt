package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.State

/** Validates the auth session while the Main screen is shown. */
internal suspend fun validateAuthSession(vm: MainViewModel, currentScreen: State<ShellRoute>) {
    // Other screens, including login and session restore, skip validation.
    if (currentScreen.value == ShellRoute.Main) vm.ensureValidAuthSession()
}
