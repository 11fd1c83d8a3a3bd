package com.elvitec.curo.flightlog.domain.auth

/**
 * Binds the current OAuth session material to [subjectId].
 */
interface PilotOAuthTokenBinder {
    /**
     * forget removes what this binds for the same subject.
     */
    fun bindCurrentSession(subjectId: String)

    /**
     * Remove persisted OIDC binding material for [subjectId].
     */
    fun forget(subjectId: String)
}
