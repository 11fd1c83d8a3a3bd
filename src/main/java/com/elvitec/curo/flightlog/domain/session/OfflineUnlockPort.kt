package com.elvitec.curo.flightlog.domain.session

/**
 * Offline unlock state: whether the unlock window is valid, and whether a PIN unlock is required.
 */
interface OfflineUnlockPort {
    fun isOfflineUnlockedValid(): Boolean

    fun requiresPinUnlock(): Boolean
}
