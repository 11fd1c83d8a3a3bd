/*
 * Declares a Retrofit POST whose full target comes from the url argument; the body is sent as
 * given, each null header is left out, and the raw response is returned.
 */
package com.elvitec.curo.flightlog.core.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface FlightLogsApi {
    @POST
    suspend fun createFlightLog(
        @Url url: String,
        @Body body: RequestBody,
        @Header("Authorization") authorization: String? = null,
        @Header("X-Pilot-Scoped-Auth") pilotScopedAuth: String? = null
    ): Response<ResponseBody>
}
