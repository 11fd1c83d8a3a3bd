/*
 * A callback bound to one saved row: invoking it makes that row the selection and resets every
 * piece of shared PIN-entry state, so no typed PIN, error or verifying flag carries over from an
 * earlier row.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState

internal class PinEntryReset(
  private val row: OfflineLoginRowUi,
  private val selectedKey: MutableState<String?>,
  private val showPinEntry: MutableState<Boolean>,
  private val pin: MutableState<String>,
  private val showError: MutableState<Boolean>,
  private val isVerifyingPin: MutableState<Boolean>,
) : Function0<Unit> {
  override fun invoke(): Unit {
    // Select the row and start a fresh PIN entry
    selectedKey.value = row.stableKey()
    showPinEntry.value = false
    pin.value = ""
    showError.value = false
    isVerifyingPin.value = false
  }
}
