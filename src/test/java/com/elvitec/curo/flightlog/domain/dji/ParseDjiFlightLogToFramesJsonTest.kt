/*
 * Drives ParseDjiFlightLogToFramesJson with a bridge and an in-memory keychain store defined in
 * the test. It checks when keychains are needed, where they come from and what each failure
 * reports. The bridge reads the version from the first byte and refuses frames for version 13 and
 * up unless keychains are passed. The store keys entries by a fingerprint of the bytes. Fetched
 * keychains are expected in the store afterwards, and failures are expected to leave it empty.
 */
package com.elvitec.curo.flightlog.domain.dji

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ParseDjiFlightLogToFramesJsonTest {
    /** Native parser seam: the log's first byte is its version; frames need keychains from v13. */
    private class Bridge(private val fetchFails: Boolean = false) : DjiFlightLogNativeBridge {
        /**
         * Records each API key passed to fetchKeychainsJson, so the test can tell how often a
         * fetch was made and with which key.
         */
        val fetchedWith = mutableListOf<String>()
        override val isLibraryLoaded = true
        override fun inspectLogVersion(bytes: ByteArray) = bytes[0].toInt()
        override fun fetchKeychainsJson(bytes: ByteArray, apiKey: String): Result<String> {
            fetchedWith += apiKey
            return if (fetchFails) Result.failure(IllegalStateException("http 403")) else Result.success("[\"k\"]")
        }
        override fun framesJson(bytes: ByteArray, keychainsJson: String?): Result<String> =
            if (bytes[0] >= 13 && keychainsJson == null) Result.failure(IllegalStateException("encrypted"))
            else Result.success("[{\"v\":${bytes[0]}}]")
    }

    private class Store(val entries: MutableMap<String, String> = mutableMapOf()) : DjiFlightLogKeychainStore {
        /**
         * The fingerprint is the bytes' decimal values joined with no separator, so bytes 13 and 1
         * give "131".
         */
        override fun fingerprint(bytes: ByteArray) = bytes.joinToString("")
        override suspend fun read(fingerprint: String) = entries[fingerprint]
        override suspend fun write(fingerprint: String, keychainsJson: String) {
            entries[fingerprint] = keychainsJson
        }
    }

    @Test
    fun keychainsAreUsedOnlyFromVersion13AndFetchedOnceThenReadOffline() = runBlocking {
        val bridge = Bridge()
        val store = Store()
        val parse = ParseDjiFlightLogToFramesJson(bridge, store)

        // Version 12 parses without keychains, so no key is needed and the source is NotRequired.
        val old = parse(byteArrayOf(12), apiKey = null) as DjiFlightLogParseOutcome.Success
        assertEquals(DjiFlightLogKeychainSource.NotRequired, old.keychainSource)

        // The key with surrounding spaces reaches the bridge trimmed, as fetchedWith shows below.
        // The fetched keychain is saved under fingerprint "131".
        val fetched = parse(byteArrayOf(13, 1), apiKey = " key ") as DjiFlightLogParseOutcome.Success
        assertEquals(DjiFlightLogKeychainSource.FetchedFromApi, fetched.keychainSource)
        assertEquals(mapOf("131" to "[\"k\"]"), store.entries)

        // The same bytes without a key parse from the stored keychain. fetchedWith still holds one
        // entry, so the bridge was asked to fetch only once.
        val offline = parse(byteArrayOf(13, 1), apiKey = null) as DjiFlightLogParseOutcome.Success
        assertEquals(DjiFlightLogKeychainSource.CachedOffline, offline.keychainSource)
        assertEquals(listOf("key"), bridge.fetchedWith)
    }

    @Test
    fun unreadableLogsMissingKeysAndFailedFetchesAreReported() = runBlocking {
        val store = Store()
        // The first byte -1 becomes version -1 from the bridge, which is reported as an unreadable
        // log prefix.
        assertEquals(
            DjiFlightLogParseOutcome.Failure("Unable to read log prefix (DJILog::from_bytes)."),
            ParseDjiFlightLogToFramesJson(Bridge(), store)(byteArrayOf(-1), apiKey = "key"),
        )
        // A blank key counts as no key. With nothing stored, a version-14 log yields a request for
        // network access that carries its version.
        assertEquals(
            DjiFlightLogParseOutcome.NeedsNetworkForKeychain(14),
            ParseDjiFlightLogToFramesJson(Bridge(), store)(byteArrayOf(14), apiKey = "  "),
        )
        // A failed fetch passes the bridge's error message through as the failure.
        assertEquals(
            DjiFlightLogParseOutcome.Failure("http 403"),
            ParseDjiFlightLogToFramesJson(Bridge(fetchFails = true), store)(byteArrayOf(14), apiKey = "key"),
        )
        // The shared store is still empty, so none of the three cases wrote a keychain.
        assertEquals(emptyMap<String, String>(), store.entries)
    }
}
