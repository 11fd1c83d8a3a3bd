package com.elvitec.curo.flightlog.feature.shell

import com.elvitec.curo.flightlog.domain.auth.OfflinePinLoginResult

/** Verifies an offline login through the view model. */
internal suspend fun verifyOfflinePin(
    vm: MainViewModel,
    pilotId: String?,
    accountId: String?,
    pin: String
): OfflinePinLoginResult =
    vm.verifyOfflineLogin(pilotId, accountId, pin)
