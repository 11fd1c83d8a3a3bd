package com.elvitec.curo.flightlog.feature.shell

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.yield

/** Yields once, then marks the Compose bootstrap as done. */
internal suspend fun composeBootstrap(composeBootstrapDone: MutableState<Boolean>) {
    // Lets other pending work on this dispatcher run before the flag becomes true.
    yield()
    MainActivity.setComposeBootstrapDone(composeBootstrapDone, true)
}
