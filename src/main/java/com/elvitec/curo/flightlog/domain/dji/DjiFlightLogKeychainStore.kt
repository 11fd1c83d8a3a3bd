package com.elvitec.curo.flightlog.domain.dji

/** Cache for DJI flight log keychain JSON, keyed by a fingerprint of the log bytes. */
interface DjiFlightLogKeychainStore {
    /**
     * Reads and writes are keyed by this value, so equal bytes must give equal fingerprints.
     */
    fun fingerprint(bytes: ByteArray): String
    suspend fun read(fingerprint: String): String?
    suspend fun write(fingerprint: String, keychainsJson: String)
}
