package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

/** The user as the backend describes it; only id and name are required. */
data class IdentityDto(
    @Json(name = "id") val id: String,
    @Json(name = "name") val name: String,
    @Json(name = "account_name") val accountName: String? = null,
    @Json(name = "image") val image: String? = null,
    @Json(name = "admin") val admin: Boolean? = null,
    @Json(name = "demo_enabled") val demoEnabled: Boolean? = null,
)
