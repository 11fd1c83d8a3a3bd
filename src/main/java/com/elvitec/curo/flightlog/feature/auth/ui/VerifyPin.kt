/*
 * Runs one offline PIN check for the selected saved row and maps the result onto shared UI state.
 * The verifying flag is set around the call, success hides PIN entry and notifies the caller, and
 * each failure sets its own error message, shows it and clears the PIN.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

internal suspend fun verifyPin(
  selectedRow: OfflineLoginRowUi?,
  verifyOfflineLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
  onVerified: Function0<Unit>,
  isVerifyingPin: MutableState<Boolean>,
  pin: MutableState<String>,
  showPinEntry: MutableState<Boolean>,
  errorResId: MutableState<Int?>,
  showError: MutableState<Boolean>,
): Unit {
  isVerifyingPin.value = true
  val row = selectedRow
  if (row == null) {
    isVerifyingPin.value = false
    return
  }
  // The row kind decides which id is sent: a PILOT row sends (id, null) and an ACCOUNT row sends
  // (null, id).
  val pilotId = if (row.kind == OfflineLoginRowKind.PILOT) row.id else null
  val accountId = if (row.kind == OfflineLoginRowKind.ACCOUNT) row.id else null
  val result = verifyOfflineLogin(pilotId, accountId, pin.value.trim())
  isVerifyingPin.value = false
  when (result) {
    OfflinePinLoginResult.Success -> {
      showPinEntry.value = false
      onVerified.invoke()
    }
    OfflinePinLoginResult.InvalidPin -> {
      errorResId.value = R.string.offline_pin_login_error
      showError.value = true
      pin.value = ""
    }
    OfflinePinLoginResult.SavedSignInExpired -> {
      errorResId.value = R.string.saved_profile_sign_in_expired
      showError.value = true
      pin.value = ""
    }
  }
}
