/*
 * Interface over the native parser; keychain fetch and frame extraction report failure through
 * Result, and frames accept nullable keychain JSON.
 */
package com.elvitec.curo.flightlog.domain.dji

/** Native DJI flight log parser seam. */
interface DjiFlightLogNativeBridge {
    val isLibraryLoaded: Boolean
    fun inspectLogVersion(bytes: ByteArray): Int
    fun fetchKeychainsJson(bytes: ByteArray, apiKey: String): Result<String>
    fun framesJson(bytes: ByteArray, keychainsJson: String?): Result<String>
}
