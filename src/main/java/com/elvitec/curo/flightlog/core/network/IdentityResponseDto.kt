package com.elvitec.curo.flightlog.core.network

import com.squareup.moshi.Json

/** Body of [IdentityApi.getIdentity]. */
data class IdentityResponseDto(
    @Json(name = "identity") val identity: IdentityDto,
)
