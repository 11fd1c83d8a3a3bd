/*
 * Exposes the native log library through Result and sentinel values so JNI failures are not thrown
 * to callers: each call loads the library first, and null native output becomes a failed Result
 * pointing to the native logs.
 */
package com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge

import android.util.Log
import com.elvitec.curo.flightlog.domain.dji.DjiFlightLogNativeBridge
import javax.inject.Inject
import javax.inject.Singleton

private const val DJI_NATIVE_LOG_TAG = "DjiNative"

/** Bridges JNI calls through [DjiLogBridge]. */
@Singleton
class DjiFlightLogNativeBridgeImpl @Inject constructor() : DjiFlightLogNativeBridge {

    /**
     * Re-runs the load check on every read; a bridge-info failure is only logged and does not make
     * the result false.
     */
    override val isLibraryLoaded: Boolean
        get() = runCatching {
            DjiLogBridge.ensureLoaded()
            runCatching { DjiLogBridge.nativeBridgeInfo() }.also { info ->
                Log.i(DJI_NATIVE_LOG_TAG, "dji_log_bridge info=${info.getOrNull()}")
            }
            true
        }.onFailure { Log.w(DJI_NATIVE_LOG_TAG, "Failed to load dji_log_bridge: ${it.javaClass.simpleName}: ${it.message}", it) }.isSuccess

    /**
     * -1 means the library failed to load or the native call threw.
     */
    override fun inspectLogVersion(bytes: ByteArray): Int =
        runCatching {
            DjiLogBridge.ensureLoaded()
            DjiLogBridge.nativeInspectVersion(bytes)
        }.getOrDefault(-1)

    override fun fetchKeychainsJson(bytes: ByteArray, apiKey: String): Result<String> =
        runCatching {
            DjiLogBridge.ensureLoaded()
            // The key is trimmed before reaching native code.
            DjiLogBridge.nativeFetchKeychainsJson(bytes, apiKey.trim())
                ?.toString(Charsets.UTF_8)
                ?: throw IllegalStateException("nativeFetchKeychainsJson returned null — check the native logs above.")
        }

    /**
     * A null or empty keychain string is sent as hasKeychain false with an empty string.
     */
    override fun framesJson(bytes: ByteArray, keychainsJson: String?): Result<String> =
        runCatching {
            DjiLogBridge.ensureLoaded()
            DjiLogBridge.nativeFramesJson(
                bytes = bytes,
                hasKeychain = keychainsJson.isNullOrEmpty().not(),
                keychainsJson = keychainsJson.orEmpty(),
            )?.toString(Charsets.UTF_8)
                ?: throw IllegalStateException("nativeFramesJson returned null — check the native logs above.")
        }
}
