/*
 * Holds one fetched map tile together with its ground mesh and image.
 */
package com.elvitec.curo.flightlog.infrastructure.native3d

import android.graphics.Bitmap

class PendingMapTile(val tile: MercatorTile, val vertices: FloatArray, val bitmap: Bitmap)
