package com.elvitec.curo.flightlog.infrastructure.cesium

import android.content.Context
import android.util.Base64

private const val DRONE_MODEL_ASSET_PATH = "cesium/drone.gltf"

/** Load the bundled glTF model as a base64 data URI for Cesium. */
fun loadCesiumDroneModelDataUri(context: Context): String {
    return try {
        // NO_WRAP keeps the base64 on one line, so the URI has no line breaks.
        context.assets.open(DRONE_MODEL_ASSET_PATH).use { stream ->
            val bytes = stream.readBytes()
            "data:model/gltf+json;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        }
    } catch (e: Exception) {
        // Any failure, such as a missing asset, returns an empty string instead of throwing.
        CesiumFlightMapDebug.logError("loadCesiumDroneModelDataUri failed", e)
        ""
    }
}
