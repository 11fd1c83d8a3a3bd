/*
 * Bundles everything one sync of a parsed flight log needs into one immutable value; only
 * pilotEmail, sourceFileName and uploadBearerToken may be omitted.
 */
package com.elvitec.curo.flightlog.domain.usecase

data class SyncParsedFlightLogInput(
    val framesJson: String,
    val contentFingerprint: String,
    val extractedStartEpochMsOverride: Long?,
    val exportsRootAbsolutePath: String,
    val rawLogFilePath: String,
    val pilotName: String,
    val pilotEmail: String? = null,
    val sourceFileName: String? = null,
    val uploadBearerToken: String? = null,
)
