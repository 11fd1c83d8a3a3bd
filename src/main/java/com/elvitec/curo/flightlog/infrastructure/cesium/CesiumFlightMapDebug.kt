/*
 * Writes debug and error messages through Timber under one fixed tag, and attaches the throwable
 * to error logs when one is given.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import timber.log.Timber

internal object CesiumFlightMapDebug {
    private const val TAG = "CesiumFlightMap"

    fun log(message: String) {
        Timber.tag(TAG).d("%s", message)
    }

    fun logError(message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Timber.tag(TAG).e(throwable, "%s", message)
        } else {
            Timber.tag(TAG).e("%s", message)
        }
    }
}
