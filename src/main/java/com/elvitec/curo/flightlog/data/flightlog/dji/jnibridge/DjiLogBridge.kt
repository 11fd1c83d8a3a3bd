/*
 * Loads the native library once per process and declares its JNI entry points, which must be
 * called only after ensureLoaded.
 */
package com.elvitec.curo.flightlog.data.flightlog.dji.jnibridge

/** Wrapper for the JNI entry points of the `dji_log_bridge` native library. */
class DjiLogBridge private constructor() {
    companion object {
        @Volatile private var loaded = false

        /**
         * Double-checked locking on a volatile flag; if loadLibrary throws, the flag stays false
         * so the next call retries.
         */
        fun ensureLoaded() {
            if (!loaded) {
                synchronized(DjiLogBridge::class.java) {
                    if (!loaded) {
                        System.loadLibrary("dji_log_bridge")
                        loaded = true
                    }
                }
            }
        }

        @JvmStatic external fun nativeBridgeInfo(): String
        @JvmStatic external fun nativeInspectVersion(bytes: ByteArray): Int
        /**
         * Null results are turned into failures by DjiFlightLogNativeBridgeImpl.
         */
        @JvmStatic external fun nativeFramesJson(
            bytes: ByteArray,
            hasKeychain: Boolean,
            keychainsJson: String,
        ): ByteArray?

        @JvmStatic external fun nativeFetchKeychainsJson(
            bytes: ByteArray,
            apiKey: String,
        ): ByteArray?
    }
}
