package com.elvitec.curo.flightlog.domain.auth

/**
 * Holds an OIDC session email hint that can be bound to a subject.
 */
interface OidcSessionEmailHint {
    /**
     * Links the current email hint to [subjectId].
     */
    fun bindToSubject(subjectId: String)

    /**
     * The result is nullable, since a subject may have no bound hint.
     */
    fun peekForSubject(subjectId: String): String?

    fun clear()
}
