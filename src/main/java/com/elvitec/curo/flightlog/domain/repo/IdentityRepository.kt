/*
 * The current identity and all identities are exposed as flows. Offline PIN checks and saves
 * report a Boolean, refreshIdentity always yields a non-null identity, and removal is by id.
 */
package com.elvitec.curo.flightlog.domain.repo

import com.elvitec.curo.flightlog.domain.model.UserIdentity
import kotlinx.coroutines.flow.Flow

interface IdentityRepository {
    fun observeIdentity(): Flow<UserIdentity?>
    fun observeIdentities(): Flow<List<UserIdentity>>
    suspend fun getCachedIdentity(): UserIdentity?
    suspend fun refreshIdentity(): UserIdentity
    suspend fun removeIdentity(id: String)
    suspend fun verifyOfflinePinFor(accountId: String, pin: String): Boolean
    suspend fun matchesOfflinePin(pin: String): Boolean
    suspend fun saveOfflinePin(pin: String): Boolean
    suspend fun clearOfflinePin()
}
