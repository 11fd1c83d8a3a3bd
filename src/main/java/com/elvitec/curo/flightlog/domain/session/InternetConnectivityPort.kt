/*
 * Suspending check for whether an internet connection is currently available.
 */
package com.elvitec.curo.flightlog.domain.session

interface InternetConnectivityPort {
    suspend fun isConnected(): Boolean
}
