/*
 * Fills in terrain height for every flight path point. At most MAX_ELEVATION_SAMPLES indices,
 * spread evenly and including the first and last, go to one batch lookup. Other points get a value
 * interpolated linearly by index between their neighbouring samples. The endpoints get their own
 * single lookups, which fall back to the interpolated value when they return null. Missing heights
 * become 0.0.
 */
package com.elvitec.curo.flightlog.domain.mission

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import javax.inject.Inject

/**
 * Replaces each point's terrainElevationMeters with terrain height. At most MAX_ELEVATION_SAMPLES points
 * go in one batch lookup, and the rest are interpolated by index.
 */
class EnrichFlightPathWithTerrainElevationUseCase @Inject constructor(
    private val terrainElevationRepository: TerrainElevationRepository,
) {
    suspend operator fun invoke(points: List<FlightPathPoint>): List<FlightPathPoint> {
        if (points.isEmpty()) return points
        // One point skips sampling and gets one direct lookup, with null becoming 0.0.
        if (points.size == 1) {
            val point = points.first()
            val terrain = terrainElevationRepository.getElevationMeters(point.latitude, point.longitude)
            return listOf(point.copy(terrainElevationMeters = terrain ?: 0.0))
        }

        val sampleIndices = decimateIndices(points.size, MAX_ELEVATION_SAMPLES)
        if (sampleIndices.isEmpty()) return points

        val samples = sampleIndices.map { points[it].latitude to points[it].longitude }
        val sampleElevations = terrainElevationRepository.getElevationsMeters(samples)
        // Batch results are matched to samples by position, so a shorter result leaves the
        // trailing samples at 0.0. The pairs stay sorted by point index, as interpolateTerrain
        // expects.
        val terrainByIndex = sampleIndices.mapIndexed { index, pointIndex ->
            pointIndex to (sampleElevations.getOrNull(index) ?: 0.0)
        }

        // The first and last points always get a direct lookup, even though they were also in the
        // batch.
        val endpointTerrainAtStart =
            terrainElevationRepository.getElevationMeters(points.first().latitude, points.first().longitude)
                ?: interpolateTerrain(0, terrainByIndex)
        val endpointTerrainAtEnd =
            terrainElevationRepository.getElevationMeters(points.last().latitude, points.last().longitude)
                ?: interpolateTerrain(points.lastIndex, terrainByIndex)

        return points.mapIndexed { index, point ->
            val terrainAtPoint = when (index) {
                0 -> endpointTerrainAtStart
                points.lastIndex -> endpointTerrainAtEnd
                else -> interpolateTerrain(index, terrainByIndex)
            }
            point.copy(terrainElevationMeters = terrainAtPoint)
        }
    }

    companion object {
        const val MAX_ELEVATION_SAMPLES = 400

        fun decimateIndices(total: Int, maxSamples: Int): List<Int> {
            if (total <= 0) return emptyList()
            if (total <= maxSamples) return (0 until total).toList()

            val lastIndex = total - 1
            // For total 1000 and maxSamples 400, step is 999/399 ≈ 2.504, so sample 1 maps to
            // index 2.
            val step = lastIndex.toDouble() / (maxSamples - 1).toDouble()
            val indices = (0 until maxSamples).map { sample ->
                (sample * step).toInt().coerceIn(0, lastIndex)
            }.toMutableSet()
            // Adding the endpoints guards against rounding losing the last index, and the set
            // drops duplicates produced by toInt.
            indices.add(0)
            indices.add(lastIndex)
            return indices.sorted()
        }

        fun interpolateTerrain(
            pointIndex: Int,
            terrainByIndex: List<Pair<Int, Double>>,
        ): Double {
            if (terrainByIndex.isEmpty()) return 0.0
            if (terrainByIndex.size == 1) return terrainByIndex.first().second

            val first = terrainByIndex.first()
            if (pointIndex <= first.first) return first.second
            val last = terrainByIndex.last()
            if (pointIndex >= last.first) return last.second

            // For samples (0, 100.0) and (4, 140.0), pointIndex 1 gives t = 0.25 and a height of
            // 110.0.
            for (i in 0 until terrainByIndex.lastIndex) {
                val (leftIndex, leftElevation) = terrainByIndex[i]
                val (rightIndex, rightElevation) = terrainByIndex[i + 1]
                if (pointIndex in leftIndex..rightIndex) {
                    if (leftIndex == rightIndex) return leftElevation
                    val t = (pointIndex - leftIndex).toDouble() / (rightIndex - leftIndex).toDouble()
                    return leftElevation + t * (rightElevation - leftElevation)
                }
            }
            return last.second
        }
    }
}
