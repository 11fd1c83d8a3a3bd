/*
 * How keychains for a flight log were obtained, if needed at all.
 */
package com.elvitec.curo.flightlog.domain.dji

enum class DjiFlightLogKeychainSource {
    NotRequired,
    CachedOffline,
    FetchedFromApi,
}
