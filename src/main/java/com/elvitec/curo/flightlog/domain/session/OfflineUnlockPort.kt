package com.elvitec.curo.flightlog.domain.session

/**
 * Offline unlock state: validity as a property, PIN requirement as a function.
 */
interface OfflineUnlockPort {
    val isOfflineUnlockedValid: Boolean

    fun requiresPinUnlock(): Boolean
}
