/*
 * Outcomes of a PIN login; restoreAccount yields only Success or SavedSignInExpired.
 */
package com.elvitec.curo.flightlog.domain.auth

sealed class OfflinePinLoginResult {
    data object Success : OfflinePinLoginResult()
    data object InvalidPin : OfflinePinLoginResult()
    data object SavedSignInExpired : OfflinePinLoginResult()
}
