package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

/** Verifies an offline login through the view model. */
internal suspend fun verifyOfflinePin(
    vm: MainViewModel,
    pinDigits: String,
    accessToken: String,
    refreshToken: String
): OfflinePinLoginResult =
    vm.verifyOfflineLogin(pinDigits, accessToken, refreshToken)
