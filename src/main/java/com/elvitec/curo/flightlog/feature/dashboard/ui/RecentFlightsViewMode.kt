/*
 * Picks whether recent flights are shown as a list or as a collection.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

enum class RecentFlightsViewMode {
    List,
    Collection,
}
