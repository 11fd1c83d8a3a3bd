package com.elvitec.curo.flightlog.infrastructure.cesium

/** Asset path of the bundled glTF drone model. */
const val CESIUM_DRONE_MODEL_ASSET_PATH = "cesium/drone.gltf"
