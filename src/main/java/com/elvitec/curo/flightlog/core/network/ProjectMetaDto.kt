/*
 * Moshi DTO for a project's "created_at" and "updated_at" values, kept as raw strings.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

data class ProjectMetaDto(
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "updated_at") val updatedAt: String? = null,
)
