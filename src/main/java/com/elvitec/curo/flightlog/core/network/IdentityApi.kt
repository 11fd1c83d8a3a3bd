package com.elvitec.curo.flightlog.core.network

import retrofit2.http.GET

/** The signed-in user's identity on the backend (bearer from [AuthInterceptor]). */
interface IdentityApi {
    /**
     * The leading slash resolves from the host root, like [ProjectsApi].
     */
    @GET("/curo_connect/v1/identity")
    suspend fun getIdentity(): IdentityResponseDto
}
