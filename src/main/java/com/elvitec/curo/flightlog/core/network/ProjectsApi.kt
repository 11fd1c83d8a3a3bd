/*
 * Retrofit interface that fetches the project list with a single suspending GET.
 */
package com.elvitec.curo.flightlog.core.network

import retrofit2.http.GET

interface ProjectsApi {
    @GET("/curo_connect/v1/projects")
    suspend fun getProjects(): ProjectsResponseDto
}
