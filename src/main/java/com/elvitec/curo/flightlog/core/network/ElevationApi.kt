/*
 * Declares a Retrofit GET to the relative path "elevation", with lat and lon sent as query
 * parameters.
 */
package com.elvitec.curo.flightlog.core.network

import retrofit2.http.GET
import retrofit2.http.Query

interface ElevationApi {
    @GET("elevation")
    suspend fun getElevation(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double
    ): ElevationResponse
}
