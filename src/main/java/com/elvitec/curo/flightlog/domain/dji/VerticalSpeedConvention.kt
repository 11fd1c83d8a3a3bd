/*
 * Decides whether a track's vertical-speed samples run with the opposite sign to its height
 * changes and, if so, flips them. needsNegateForPilotUp compares each point's height change from
 * its predecessor with its vertical speed and counts votes. withPilotUpPositive acts on that
 * single verdict by negating every sample, or returns the list untouched.
 */
package com.elvitec.curo.flightlog.domain.dji

import com.elvitec.curo.flightlog.domain.model.FlightPathPoint
import kotlin.math.abs

/**
 * Positive vertical speed means up. When native vertical speed samples disagree with the direction of
 * [FlightPathPoint.heightMeters], negate them so positive vertical speed means climbing.
 */
internal object VerticalSpeedConvention {
    private const val MIN_HEIGHT_DELTA_METERS = 0.5
    private const val MIN_VSPEED_ABS_METERS_PER_SECOND = 0.2
    private const val MIN_NED_VOTES = 2

    fun needsNegateForPilotUp(points: List<FlightPathPoint>): Boolean {
        var nedVotes = 0
        var otherVotes = 0
        for (i in 1 until points.size) {
            val previous = points[i - 1]
            val current = points[i]
            val dh = current.heightMeters - previous.heightMeters
            val vs = current.telemetry?.verticalSpeedMetersPerSecond ?: continue
            // Pairs with under 0.5 m of height change or under 0.2 m/s of speed don't vote, so dh
            // 1.0 with vs -0.1 is skipped.
            if (abs(dh) < MIN_HEIGHT_DELTA_METERS || abs(vs) < MIN_VSPEED_ABS_METERS_PER_SECOND) continue
            when {
                dh > 0.0 && vs < 0.0 || dh < 0.0 && vs > 0.0 -> nedVotes++
                dh > 0.0 && vs > 0.0 || dh < 0.0 && vs < 0.0 -> otherVotes++
            }
        }
        // Negating needs at least two opposing pairs and a majority: 2 against 1 negates, but 1
        // against 0 does not.
        return nedVotes >= MIN_NED_VOTES && nedVotes > otherVotes
    }

    fun withPilotUpPositive(points: List<FlightPathPoint>): List<FlightPathPoint> {
        if (!needsNegateForPilotUp(points)) return points
        return points.map { p ->
            val t = p.telemetry ?: return@map p
            val vs = t.verticalSpeedMetersPerSecond ?: return@map p
            p.copy(
                // Adding 0.0 turns -0.0 into 0.0.
                telemetry = t.copy(verticalSpeedMetersPerSecond = -vs + 0.0),
            )
        }
    }
}
