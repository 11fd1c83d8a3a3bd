/*
 * Keeps a local cache of user identities in step with the identity API and guards offline access
 * with a stored PIN. The active account comes from the PilotTokenDirectory subject id, so reads,
 * PIN checks and PIN changes all look up the cached row through that id. A refresh fetches the
 * remote identity and merges it with the previous row, which keeps the PIN, the creation time and
 * an email fallback. It then binds the pilot token session, upserts the row and binds the email
 * hint to the subject. A correct offline PIN refreshes the row and records a login session.
 */
package com.elvitec.curo.flightlog.data.repo

import com.elvitec.curo.flightlog.core.database.dao.UserIdentityDao
import com.elvitec.curo.flightlog.core.database.entity.UserIdentityEntity
import com.elvitec.curo.flightlog.core.network.IdentityApi
import com.elvitec.curo.flightlog.domain.auth.OfflinePinRules
import com.elvitec.curo.flightlog.domain.auth.OidcSessionEmailHint
import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.model.LoginSession
import com.elvitec.curo.flightlog.domain.model.UserIdentity
import com.elvitec.curo.flightlog.domain.model.displayEmailOrNull
import com.elvitec.curo.flightlog.domain.repo.IdentityRepository
import com.elvitec.curo.flightlog.domain.repo.LoginSessionRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

import timber.log.Timber

class IdentityRepositoryImpl @Inject constructor(
    private val api: IdentityApi,
    private val dao: UserIdentityDao,
    private val oidcSessionEmailHint: OidcSessionEmailHint,
    private val loginSessionRepository: LoginSessionRepository,
    private val pilotOAuthTokenBinder: PilotOAuthTokenBinder,
    private val pilotTokenDirectory: PilotTokenDirectory,
) : IdentityRepository {

    /**
     * Emits null when the subject id is null or blank, or when no cached row has that id;
     * recomputes whenever either the rows or the subject change.
     */
    override fun observeIdentity(): Flow<UserIdentity?> =
        combine(dao.observeAll(), pilotTokenDirectory.observeCurrentSubjectId()) { all, subject ->
            val id = subject?.trim()?.takeIf { it.isNotEmpty() } ?: return@combine null
            all.firstOrNull { it.id == id }?.toDomain()
        }

    /**
     * Only rows with a non-blank PIN are listed, so these are the accounts that can be unlocked
     * offline.
     */
    override fun observeIdentities(): Flow<List<UserIdentity>> =
        dao.observeAll().map { rows ->
            rows.filter { it.offlinePin.isNotBlank() }.map { it.toDomain() }
        }

    override suspend fun refreshIdentity(): UserIdentity {
        val row = api.getIdentity().identity.let { dto ->
            val now = System.currentTimeMillis()
            // The old row is read before the upsert so that its PIN, creation time and email
            // outlive the refresh.
            val previous = dao.getById(dto.id)
            val rawPin = previous?.offlinePin.orEmpty()
            // A stored PIN that no longer passes OfflinePinRules.isValid becomes empty, which
            // disables offline unlock until a new PIN is saved.
            val pin = if (OfflinePinRules.isValid(rawPin)) rawPin else ""
            val oidcEmail =
                oidcSessionEmailHint.peekForSubject(dto.id)?.trim()?.takeIf { it.isNotEmpty() && '@' in it }
            val dtoAccount =
                dto.accountName?.trim()?.takeIf { it.isNotEmpty() && '@' in it }
            val history =
                previous?.email?.trim()?.takeIf { it.isNotEmpty() && '@' in it }
            val resolvedEmail = oidcEmail ?: dtoAccount ?: history
            UserIdentityEntity(
                id = dto.id,
                name = dto.name,
                accountName = dto.accountName,
                imageUrl = dto.image,
                isAdmin = dto.admin ?: false,
                demoEnabled = dto.demoEnabled ?: false,
                offlinePin = pin,
                email = resolvedEmail,
                createdAtEpochMs = previous?.createdAtEpochMs ?: now,
                updatedAtEpochMs = now,
            )
        }
        // A bind failure is only logged, so the identity is still cached and returned.
        try {
            pilotOAuthTokenBinder.bindCurrentSession(row.id)
        } catch (e: Throwable) {
            Timber.tag("PilotToken").w(e, "Bind pilot token failed id=%s", row.id)
        }
        dao.upsert(row)
        oidcSessionEmailHint.bindToSubject(row.id)
        return row.toDomain()
    }

    override suspend fun getCachedIdentity(): UserIdentity? {
        val id = activeAccountId() ?: return null
        return dao.getById(id)?.toDomain()
    }

    /**
     * An empty stored PIN never matches, so no input can unlock an account that has no PIN.
     */
    override suspend fun matchesOfflinePin(pin: String): Boolean {
        val id = activeAccountId() ?: return false
        val row = dao.getById(id) ?: return false
        val stored = row.offlinePin.trim()
        if (stored.isEmpty()) return false
        return stored == OfflinePinRules.normalize(pin)
    }

    /**
     * Works on any given account, not only the active one; only a match touches the row and
     * records a login, both with the same timestamp.
     */
    override suspend fun verifyOfflinePinFor(accountId: String, pin: String): Boolean {
        val row = dao.getById(accountId) ?: return false
        val stored = row.offlinePin.trim()
        if (stored.isEmpty() || stored != OfflinePinRules.normalize(pin)) return false
        val now = System.currentTimeMillis()
        dao.touch(accountId, now)
        loginSessionRepository.recordLogin(
            LoginSession(
                subjectId = row.id,
                displayName = row.name,
                email = row.toDomain().displayEmailOrNull,
                loggedInAtEpochMs = now,
            ),
        )
        return true
    }

    override suspend fun removeIdentity(id: String) {
        dao.deleteById(id)
    }

    /**
     * Stores the normalized form because the checks compare the stored PIN with normalized input.
     */
    override suspend fun saveOfflinePin(pin: String): Boolean {
        if (!OfflinePinRules.isValid(pin)) return false
        val id = activeAccountId() ?: return false
        dao.getById(id) ?: return false
        dao.updateOfflinePin(id, OfflinePinRules.normalize(pin), System.currentTimeMillis())
        return true
    }

    /**
     * An empty string means no PIN, both for observeIdentities and for the PIN checks.
     */
    override suspend fun clearOfflinePin() {
        val id = activeAccountId() ?: return
        dao.updateOfflinePin(id, "", System.currentTimeMillis())
    }

    /** Compte actif : [PilotTokenDirectory], pas le cache Room. */
    private fun activeAccountId(): String? =
        pilotTokenDirectory.currentSubjectId()?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * createdAtEpochMs stays in the entity and is not carried into the domain model.
     */
    private fun UserIdentityEntity.toDomain() = UserIdentity(
        id = id,
        name = name,
        accountName = accountName,
        imageUrl = imageUrl,
        isAdmin = isAdmin,
        demoEnabled = demoEnabled,
        offlinePin = offlinePin,
        email = email,
        updatedAtEpochMs = updatedAtEpochMs,
    )
}
