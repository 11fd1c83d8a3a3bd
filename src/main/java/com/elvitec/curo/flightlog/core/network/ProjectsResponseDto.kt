/*
 * Moshi DTO for the projects response; a missing "projects" key gives an empty list.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

data class ProjectsResponseDto(
    @Json(name = "projects") val projects: List<ProjectDto> = emptyList(),
)
