package com.elvitec.curo.flightlog.domain.mission

/**
 * Terrain height (metres above sea level) at a position; null where no value is available.
 */
interface TerrainElevationRepository {
    suspend fun getElevationMeters(latitude: Double, longitude: Double): Double?

    /** One entry per (latitude, longitude) pair, in the same order. */
    suspend fun getElevationsMeters(coordinates: List<Pair<Double, Double>>): List<Double?>
}
