/*
 * Checks the entered PIN for the selected row. It either calls onVerified or stores an error
 * string resource and raises the error flag.
 */
package com.elvitec.curo.flightlog.feature.auth.ui

import androidx.compose.runtime.MutableState
import com.elvitec.curo.flightlog.R
import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

internal suspend fun verifyOfflinePin(
  selectedRow: OfflineLoginRowUi?,
  verifyOfflineLogin: suspend (String?, String?, String) -> OfflinePinLoginResult,
  onVerified: Function0<Unit>,
  pin: MutableState<String>,
  errorResId: MutableState<Int>,
  showError: MutableState<Boolean>,
) {
  // Without a selected row nothing is verified and no state changes.
  val selected = selectedRow ?: return
  // The row id fills the pilot slot for PILOT rows and the account slot for ACCOUNT rows, with the
  // other slot null. The PIN is trimmed, so " 1234 " is checked as "1234".
  when (verifyOfflineLogin(
    if (selected.kind == OfflineLoginRowKind.PILOT) selected.id else null,
    if (selected.kind == OfflineLoginRowKind.ACCOUNT) selected.id else null,
    pin.value.trim(),
  )) {
    // On success the pin, error resource and error flag are left untouched.
    OfflinePinLoginResult.Success -> onVerified()
    OfflinePinLoginResult.InvalidPin -> {
      errorResId.value = R.string.offline_pin_login_error
      showError.value = true
    }
    OfflinePinLoginResult.SavedSignInExpired -> {
      errorResId.value = R.string.saved_profile_sign_in_expired
      showError.value = true
    }
  }
}
