/*
 * Copies the tokens now in SessionTokenStore into PilotTokenDirectory under the trimmed subject
 * id, then marks that subject as current. forget only asks the directory to remove that subject's
 * record. A blank subject id makes both calls do nothing.
 */
package com.elvitec.curo.flightlog.infrastructure.auth

import com.elvitec.curo.flightlog.domain.auth.PilotOAuthTokenBinder
import com.elvitec.curo.flightlog.domain.auth.PilotTokenDirectory
import com.elvitec.curo.flightlog.domain.auth.PilotTokenRecord
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PilotOAuthTokenBinderImpl @Inject constructor(
    private val tokenStore: SessionTokenStore,
    private val directory: PilotTokenDirectory,
) : PilotOAuthTokenBinder {

    override fun bindCurrentSession(subjectId: String) {
        val id = subjectId.trim()
        if (id.isEmpty()) return
        val access = tokenStore.getAccessToken()
        val refresh = tokenStore.getRefreshToken()
        // If the session has neither token, the call returns. A logged-out store then never
        // overwrites a saved record or changes the current subject.
        if (access.isNullOrBlank() && refresh.isNullOrBlank()) return
        directory.write(
            id,
            PilotTokenRecord(
                accessToken = access,
                refreshToken = refresh,
                expiresAtEpochMs = tokenStore.getAccessExpiresAtEpochMs(),
            ),
        )
        // Runs only after the write, so the current subject is set only once its record has been
        // written.
        directory.setCurrentSubjectId(id)
    }

    override fun forget(subjectId: String) {
        val id = subjectId.trim()
        if (id.isEmpty()) return
        directory.remove(id)
    }
}
