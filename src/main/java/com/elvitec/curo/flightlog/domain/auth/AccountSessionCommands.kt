/*
 * Moves credentials between the in-process ActiveCredentialSlot and the per-subject
 * PilotTokenDirectory. Closing merges the slot's tokens over the stored record for the current
 * subject, writes the result back, and then clears both the subject pointer and the slot.
 * Restoring takes a plan from PrepareSavedAccountSession and either activates the saved record or
 * falls back to closing the session.
 */
package com.elvitec.curo.flightlog.domain.auth

import javax.inject.Inject

/**
 * Account/session transitions: closing the active session and restoring a saved account.
 */
class AccountSessionCommands @Inject constructor(
    private val directory: PilotTokenDirectory,
    private val slot: ActiveCredentialSlot,
    private val prepareSavedAccountSession: PrepareSavedAccountSession,
) {
    /**
     * Persists the current active credentials for the current subject, then clears the app session.
     * Without a current subject, only the slot is locked or cleared.
     */
    fun closeActiveSession() {
        // The id is trimmed, and a blank id counts as no subject.
        val subjectId = directory.currentSubjectId()?.trim()?.takeIf { it.isNotEmpty() }
        // Blank slot tokens count as absent, so merge falls back to the stored tokens.
        val sessionAccess = slot.accessToken?.takeIf { it.isNotBlank() }
        val sessionRefresh = slot.refreshToken?.takeIf { it.isNotBlank() }

        if (subjectId == null) {
            if (sessionAccess != null || sessionRefresh != null) {
                // No subject to persist against: keep the refresh token in the slot.
                slot.lockKeepRefresh()
            } else {
                slot.clearRequirePin()
            }
            return
        }

        val merged = merge(
            existing = directory.read(subjectId),
            sessionAccess = sessionAccess,
            sessionRefresh = sessionRefresh,
            sessionExpiresAtEpochMs = slot.expiresAtEpochMs,
        )
        // merge returns null only when neither the slot nor the stored record has a non-blank
        // token; the stored record is then left untouched.
        if (merged != null) {
            directory.write(subjectId, merged)
        }
        // The pointer is cleared even when nothing was written.
        directory.clearCurrentSubjectId()
        slot.clearRequirePin()
    }

    fun restoreAccount(subjectId: String, online: Boolean): OfflinePinLoginResult {
        return when (val plan = prepareSavedAccountSession.prepare(subjectId, online)) {
            is SavedAccountSessionPlan.Ready -> {
                activate(plan.subjectId, plan.record)
                OfflinePinLoginResult.Success
            }
            // closeActiveSession acts on the directory's current subject pointer, not on the
            // subjectId passed in.
            SavedAccountSessionPlan.RefreshFailed -> {
                closeActiveSession()
                OfflinePinLoginResult.SavedSignInExpired
            }
        }
    }

    /**
     * The record is written before it becomes current and is then loaded into the slot, so the
     * directory and the slot hold the same tokens.
     */
    private fun activate(subjectId: String, record: PilotTokenRecord) {
        directory.write(subjectId, record)
        directory.setCurrentSubjectId(subjectId)
        slot.replace(record)
    }

    private fun merge(
        existing: PilotTokenRecord?,
        sessionAccess: String?,
        sessionRefresh: String?,
        sessionExpiresAtEpochMs: Long,
    ): PilotTokenRecord? {
        val access = sessionAccess ?: existing?.accessToken?.takeIf { it.isNotBlank() }
        val refresh = sessionRefresh ?: existing?.refreshToken?.takeIf { it.isNotBlank() }
        if (access == null && refresh == null) return null
        // The slot's expiry is kept only when the slot supplied the access token and the expiry is
        // positive. For example, with a stored expiry of 5000, no slot access token and a slot
        // expiry of 9000, the stored access token and 5000 are kept.
        val expiry = if (sessionAccess != null && sessionExpiresAtEpochMs > 0L) {
            sessionExpiresAtEpochMs
        } else {
            existing?.expiresAtEpochMs ?: 0L
        }
        return PilotTokenRecord(accessToken = access, refreshToken = refresh, expiresAtEpochMs = expiry)
    }
}
