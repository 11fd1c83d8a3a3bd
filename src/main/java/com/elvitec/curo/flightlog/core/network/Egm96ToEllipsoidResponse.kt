/*
 * Pairs an optional message with an optional Egm96ToEllipsoidData payload, both null by default.
 */
package com.elvitec.curo.flightlog.core.network

data class Egm96ToEllipsoidResponse(
    val message: String? = null,
    val data: Egm96ToEllipsoidData? = null,
)
