/*
 * Passes the three strings in order to the view model's offline login check and returns its result
 * unchanged.
 */
package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

internal suspend fun verifyOfflineLoginAttempt(
    vm: MainViewModel,
    t0: String,
    u0: String,
    pin0: String,
): OfflinePinLoginResult =
    vm.verifyOfflineLogin(t0, u0, pin0)
