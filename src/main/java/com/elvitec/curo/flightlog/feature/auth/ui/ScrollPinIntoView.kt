/*
 * Waits 250 milliseconds, then asks the requester to bring its target into view.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
internal suspend fun scrollPinIntoView(pinBringIntoViewRequester: BringIntoViewRequester) {
  // If the caller's coroutine is cancelled during this wait, the scroll never happens.
  delay(250)
  pinBringIntoViewRequester.bringIntoView()
}
