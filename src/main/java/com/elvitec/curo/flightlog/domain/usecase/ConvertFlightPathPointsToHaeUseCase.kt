package com.elvitec.curo.flightlog.domain.usecase

import com.elvitec.curo.flightlog.domain.dji.ExtractHomeLocationFromFramesJson
import com.elvitec.curo.flightlog.domain.model.EllipsoidHomeResult
import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import com.elvitec.curo.flightlog.domain.repo.EllipsoidHeightRepository
import java.time.Instant
import javax.inject.Inject

/**
 * Converts flight path heights using the home location found in the frames JSON: the home's
 * [EllipsoidHomeResult.ellipsoidHeightMeters] is added to each point's height. When there are no
 * points, no home location or no elevation result, the points are returned unchanged together
 * with a skip reason and a null [EllipsoidHomeResult].
 */
class ConvertFlightPathPointsToHaeUseCase @Inject constructor(
    private val extractHomeLocationFromFramesJson: ExtractHomeLocationFromFramesJson,
    private val ellipsoidHeightRepository: EllipsoidHeightRepository,
) {
    data class Result(
        val points: List<FlightPathPoint>,
        val homeEllipsoid: EllipsoidHomeResult?,
        val skipReason: String? = null,
    )

    /**
     * recordingFallbackUtc defaults to EPOCH and is passed to home extraction with the frames
     * JSON.
     */
    suspend operator fun invoke(
        framesJsonString: String?,
        points: List<FlightPathPoint>,
        recordingFallbackUtc: Instant = Instant.EPOCH,
    ): Result {
        /**
         * Empty input returns before any frames parsing or elevation lookup.
         */
        if (points.isEmpty()) {
            return Result(points = points, homeEllipsoid = null, skipReason = "empty_points")
        }
        val home = extractHomeLocationFromFramesJson.extractEgm96Home(
            framesJsonString,
            recordingFallbackUtc,
        ) ?: return Result(points = points, homeEllipsoid = null, skipReason = "no_home_in_frames")
        /**
         * A null lookup returns the points untouched, so heights are never partly converted.
         */
        val ellipsoid = ellipsoidHeightRepository.getGroundElevation(
            home.latitude,
            home.longitude,
        ) ?: return Result(
            points = points,
            homeEllipsoid = null,
            skipReason = "elevation_api_unavailable",
        )
        /**
         * The home's ellipsoid height is one offset applied to every point, e.g. a point at 120.0
         * m with 45.3 m at home becomes 165.3 m.
         */
        val sep = ellipsoid.ellipsoidHeightMeters
        /**
         * Only heightMeters changes; copy keeps every other field of each point.
         */
        val out = points.map { it.copy(heightMeters = it.heightMeters + sep) }
        return Result(points = out, homeEllipsoid = ellipsoid, skipReason = null)
    }
}
