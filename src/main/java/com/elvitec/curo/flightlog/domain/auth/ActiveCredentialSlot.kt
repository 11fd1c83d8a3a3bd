package com.elvitec.curo.flightlog.domain.auth

/**
 * Credentials of the active session in this process.
 */
interface ActiveCredentialSlot {
    val accessToken: String?
    val refreshToken: String?
    val expiresAtEpochMs: Long

    fun replace(record: PilotTokenRecord)
    /**
     * Used when the slot holds tokens but there is no current subject.
     */
    fun lockKeepRefresh()
    fun clearRequirePin()
}
