/*
 * Moshi DTO for a project's links object, holding an optional "self" entry.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

data class ProjectLinksDto(
    @Json(name = "self") val self: ProjectLinkSelfDto? = null,
)
