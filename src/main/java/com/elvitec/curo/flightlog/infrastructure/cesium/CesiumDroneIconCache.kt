/*
 * Loads the drone billboard data URI on the first get and reuses it afterwards; an empty string
 * from a failed load stays cached too.
 */
package com.elvitec.curo.flightlog.infrastructure.cesium

import android.content.Context

object CesiumDroneIconCache {
    var dataUri: String? = null
        private set

    fun get(context: Context): String {
        dataUri?.let { return it }
        val loaded = loadCesiumDroneBillboardDataUri(context)
        dataUri = loaded
        CesiumFlightMapDebug.log("drone icon cached chars=${loaded.length}")
        return loaded
    }
}
