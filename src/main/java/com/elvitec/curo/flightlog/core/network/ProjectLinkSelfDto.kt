/*
 * Holds the optional href of a project's self link from JSON.
 */
package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

data class ProjectLinkSelfDto(
    @Json(name = "href") val href: String? = null
)
