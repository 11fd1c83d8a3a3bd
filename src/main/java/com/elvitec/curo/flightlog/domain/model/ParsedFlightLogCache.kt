/*
 * Records a cached parse keyed by content fingerprint, with frames as a file path or inline JSON.
 */
package com.elvitec.curo.flightlog.domain.model

data class ParsedFlightLogCache(
    val contentFingerprint: String,
    val localFramesJsonPath: String?,
    val framesJsonInline: String? = null,
    val sourceLastModified: Long?,
    val sourcePath: String,
    val sourceFileSize: Long? = null
)
