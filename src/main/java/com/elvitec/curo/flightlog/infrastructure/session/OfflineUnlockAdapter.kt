/*
 * Exposes offline-unlock state to the domain by forwarding each query straight to the session
 * token store, with no caching or logic of its own, so every call reads current state.
 */
package com.elvitec.curo.flightlog.infrastructure.session

import com.elvitec.curo.flightlog.domain.session.OfflineUnlockPort
import com.elvitec.curo.flightlog.infrastructure.auth.SessionTokenStore

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads offline unlock status from [SessionTokenStore].
 */
@Singleton
class OfflineUnlockAdapter @Inject constructor(
    private val sessionTokenStore: SessionTokenStore,
) : OfflineUnlockPort {
    override fun isOfflineUnlockedValid(): Boolean = sessionTokenStore.isOfflineUnlockedValid()
    override fun requiresPinUnlock(): Boolean = sessionTokenStore.requiresPinUnlock()
}
