/*
 * Returns the given connected flag as is, with no further check.
 */
package com.elvitec.curo.flightlog.feature.dashboard

internal class NetworkConnectedPredicate {

    suspend operator fun invoke(connected: Boolean): Boolean {
        return connected
    }
}
