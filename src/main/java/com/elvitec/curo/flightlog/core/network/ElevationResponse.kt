/*
 * Wrapper with an optional message and optional ElevationData, both defaulting to null.
 */
package com.elvitec.curo.flightlog.core.network

data class ElevationResponse(
    val message: String? = null,
    val data: ElevationData? = null
)
