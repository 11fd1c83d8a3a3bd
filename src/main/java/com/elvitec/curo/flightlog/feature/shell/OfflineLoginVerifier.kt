/*
 * Adapts MainViewModel.verifyOfflineLogin into a suspending three-string function, forwarding
 * email, pin and mode in order and returning its result as is.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

private class OfflineLoginVerifier(private val vm: MainViewModel) : suspend (String, String, String) -> OfflinePinLoginResult {
    override suspend fun invoke(email: String, pin: String, mode: String): OfflinePinLoginResult {
        return vm.verifyOfflineLogin(email, pin, mode)
    }
}
