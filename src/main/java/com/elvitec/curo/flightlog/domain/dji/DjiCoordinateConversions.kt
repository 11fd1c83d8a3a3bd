package com.elvitec.curo.flightlog.domain.dji

import kotlin.math.roundToLong

/**
 * Normalizes DJI latitude/longitude values.
 *
 * Values already in degrees pass through unchanged; integers scaled by 1e7 are scaled
 * back to degrees; any other out-of-range finite value becomes NaN.
 */
object DjiCoordinateConversions {

    private const val E7 = 1e7
    private const val INTEGER_EPS = 1e-3

    fun latitudeDegrees(raw: Double): Double = scaledDegrees(raw, 90.0)

    fun longitudeDegrees(raw: Double): Double = scaledDegrees(raw, 180.0)

    private fun scaledDegrees(raw: Double, maxAbsDegrees: Double): Double {
        // NaN and infinities are returned as-is rather than turned into NaN.
        if (!raw.isFinite()) return raw
        if (kotlin.math.abs(raw) <= maxAbsDegrees) return raw
        // For example, 375000000 as latitude becomes 37.5, while 95.5 is not an integer and
        // becomes NaN.
        if (!looksLikeE7Scaled(raw)) return Double.NaN

        val degrees = raw / E7
        return if (!degrees.isFinite() || kotlin.math.abs(degrees) > maxAbsDegrees) Double.NaN else degrees
    }

    internal fun looksLikeE7Scaled(raw: Double): Boolean {
        if (!raw.isFinite()) return false
        if (kotlin.math.abs(raw) <= 180.0) return false
        // 1.8e9 is 180 degrees times 1e7, so nothing larger can scale back to a valid longitude.
        if (kotlin.math.abs(raw) > 1.8e9) return false
        val nearestInteger = raw.roundToLong()
        // Allows 0.001 of floating-point noise around an integer.
        return kotlin.math.abs(raw - nearestInteger) < INTEGER_EPS
    }
}
