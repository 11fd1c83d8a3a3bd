/*
 * Turns raw DJI flight-log bytes into frames JSON through the native bridge. After it checks that
 * the library is loaded and reads the log version, versions below 13 are parsed without keychains.
 * From 13 up, keychains are looked up by a fingerprint of the bytes. Only on a cache miss are they
 * fetched with the API key and stored, so later parses of the same log need no network.
 */
package com.elvitec.curo.flightlog.domain.dji

/**
 * Ensures keychains when required (v13+), then parses the log's frames JSON.
 */
class ParseDjiFlightLogToFramesJson(
    private val nativeBridge: DjiFlightLogNativeBridge,
    private val keychainStore: DjiFlightLogKeychainStore,
) {
    suspend operator fun invoke(bytes: ByteArray, apiKey: String?): DjiFlightLogParseOutcome {
        if (!nativeBridge.isLibraryLoaded) return DjiFlightLogParseOutcome.NativeLibraryMissing
        val version = nativeBridge.inspectLogVersion(bytes)
        // A negative value means the prefix could not be read, while 0 to 12 take the
        // keychain-free path.
        if (version < 0) {
            return DjiFlightLogParseOutcome.Failure("Unable to read log prefix (DJILog::from_bytes).")
        }
        if (version < DJI_LOG_VERSION_ENCRYPTED_MIN) {
            return nativeBridge.framesJson(bytes, null).fold(
                onSuccess = { json ->
                    DjiFlightLogParseOutcome.Success(
                        framesJson = json,
                        detectedVersion = version,
                        keychainSource = DjiFlightLogKeychainSource.NotRequired,
                        keychainFingerprint = null,
                    )
                },
                onFailure = { e -> DjiFlightLogParseOutcome.Failure(e.message ?: "frames() failed") },
            )
        }
        val fingerprint = keychainStore.fingerprint(bytes)
        // A blank cached entry counts as a miss and leads to a fresh fetch.
        val cached = keychainStore.read(fingerprint)?.takeIf { it.isNotBlank() }
        val (keychainsJson, src) = if (cached != null) {
            cached to DjiFlightLogKeychainSource.CachedOffline
        } else {
            val key = apiKey?.trim().orEmpty()
            if (key.isEmpty()) {
                // With no cache and a null or whitespace-only key, no fetch is tried and the
                // detected version is reported instead.
                return DjiFlightLogParseOutcome.NeedsNetworkForKeychain(version)
            }
            val fetched = nativeBridge.fetchKeychainsJson(bytes, key).getOrElse { e ->
                return DjiFlightLogParseOutcome.Failure(e.message ?: "fetch_keychains failed")
            }
            // The keychains are stored before the frames parse, so they stay cached even if that
            // parse fails.
            keychainStore.write(fingerprint, fetched)
            fetched to DjiFlightLogKeychainSource.FetchedFromApi
        }
        return nativeBridge.framesJson(bytes, keychainsJson).fold(
            onSuccess = { json ->
                DjiFlightLogParseOutcome.Success(
                    framesJson = json,
                    detectedVersion = version,
                    keychainSource = src,
                    keychainFingerprint = fingerprint,
                )
            },
            onFailure = { e -> DjiFlightLogParseOutcome.Failure(e.message ?: "frames() failed") },
        )
    }

    private companion object {
        const val DJI_LOG_VERSION_ENCRYPTED_MIN = 13
    }
}
