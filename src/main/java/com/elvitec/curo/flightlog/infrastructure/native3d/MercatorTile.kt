package com.elvitec.curo.flightlog.infrastructure.native3d

/** One XYZ (slippy-map) tile: zoom [z], column [x], row [y] counted from the north. */
data class MercatorTile(val z: Int, val x: Int, val y: Int)
