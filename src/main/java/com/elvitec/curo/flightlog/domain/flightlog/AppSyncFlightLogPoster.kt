package com.elvitec.curo.flightlog.domain.flightlog

/**
 * Posts a flight-log payload, optionally authorized with a bearer token.
 */
interface AppSyncFlightLogPoster {
    /**
     * Leaving out bearerToken passes null, so the post has no token.
     */
    suspend fun postFlightLog(payload: Map<String, Any?>, bearerToken: String? = null): AppSyncPostResult
}
