package com.elvitec.curo.flightlog.domain.dji

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object DjiHomeCoordinates {
    /**
     * Mean spherical radius; one degree of latitude comes to about 111_195 m.
     */
    private const val EARTH_RADIUS_METERS = 6_371_000.0

    /** Smallest nonzero magnitude accepted as a real GPS degree value. */
    const val MIN_NONZERO_GPS_DEGREES = 1e-5

    const val MIN_LATITUDE_DEGREES = -90.0
    const val MAX_LATITUDE_DEGREES = 90.0
    const val MIN_LONGITUDE_DEGREES = -180.0
    const val MAX_LONGITUDE_DEGREES = 180.0

    /** Both axes closer to zero than this count as Null Island. */
    const val NULL_ISLAND_EPSILON_DEGREES = 0.01

    /** Largest distance accepted between consecutive OSD samples. */
    const val MAX_PLAUSIBLE_STEP_METERS = 100_000.0

    /** Largest home-to-start distance accepted by [isNearStart]. */
    const val MAX_DISTANCE_FROM_START_METERS = 10_000.0

    fun isValidLatitude(latitude: Double): Boolean =
        isRealDegree(latitude) &&
            latitude in MIN_LATITUDE_DEGREES..MAX_LATITUDE_DEGREES &&
            !isUninitializedGpsDump(latitude)

    fun isValidLongitude(longitude: Double): Boolean =
        isRealDegree(longitude) &&
            longitude in MIN_LONGITUDE_DEGREES..MAX_LONGITUDE_DEGREES &&
            !isUninitializedGpsDump(longitude)

    fun isValid(latitude: Double, longitude: Double): Boolean =
        isValidLatitude(latitude) &&
            isValidLongitude(longitude) &&
            !isNullIsland(latitude, longitude)

    /**
     * False for NaN and both infinities, since their comparison with MAX_VALUE fails.
     */
    private fun isRealDegree(value: Double): Boolean = abs(value) <= Double.MAX_VALUE

    /**
     * Exactly 0.0 passes here, so a point on the equator or prime meridian stays valid unless both
     * axes fall inside the Null Island box.
     */
    private fun isUninitializedGpsDump(value: Double): Boolean =
        abs(value) > 0.0 && abs(value) < MIN_NONZERO_GPS_DEGREES

    /**
     * 0.01 degrees is about 1.1 km on each axis.
     */
    private fun isNullIsland(latitude: Double, longitude: Double): Boolean =
        abs(latitude) < NULL_ISLAND_EPSILON_DEGREES && abs(longitude) < NULL_ISLAND_EPSILON_DEGREES

    /**
     * True when both points are valid and no more than [MAX_PLAUSIBLE_STEP_METERS] apart.
     */
    fun isPlausibleOsdStep(
        fromLat: Double,
        fromLon: Double,
        toLat: Double,
        toLon: Double,
    ): Boolean =
        isValid(fromLat, fromLon) &&
            isValid(toLat, toLon) &&
            haversineMeters(fromLat, fromLon, toLat, toLon) <= MAX_PLAUSIBLE_STEP_METERS

    /**
     * Converts raw lat/lon to degrees. Returns null for identical finite raw values outside the
     * degree range, or when the converted pair is not a valid position.
     */
    fun readValidDegrees(rawLat: Double, rawLon: Double): Pair<Double, Double>? {
        // An equal finite raw pair outside the degree range, such as 500.0 and 500.0, is rejected
        // before conversion. A NaN pair skips this check because NaN never equals itself.
        if (abs(rawLat) <= Double.MAX_VALUE &&
            abs(rawLon) <= Double.MAX_VALUE &&
            rawLat == rawLon &&
            (abs(rawLat) > 90.0 || abs(rawLon) > 180.0)
        ) {
            return null
        }
        val lat = DjiCoordinateConversions.latitudeDegrees(rawLat)
        val lon = DjiCoordinateConversions.longitudeDegrees(rawLon)
        // Conversion output is checked again, so range, NaN and Null Island rules apply to
        // degrees, not raw values.
        if (!isValid(lat, lon)) return null
        return lat to lon
    }

    /** True when both points are valid and home lies within [MAX_DISTANCE_FROM_START_METERS] of start. */
    fun isNearStart(
        homeLat: Double,
        homeLon: Double,
        startLat: Double,
        startLon: Double,
    ): Boolean {
        if (!isValid(homeLat, homeLon) || !isValid(startLat, startLon)) return false
        return haversineMeters(homeLat, homeLon, startLat, startLon) <= MAX_DISTANCE_FROM_START_METERS
    }

    fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a =
            sin(dLat / 2) * sin(dLat / 2) +
                cos(lat1Rad) * cos(lat2Rad) * sin(dLon / 2) * sin(dLon / 2)
        // c is the central angle in radians; multiplying by the radius turns it into metres along
        // the great circle.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return EARTH_RADIUS_METERS * c
    }
}
