/*
 * Enumerates the date-range choices: all, today, last 7 or 30 days.
 */
package com.elvitec.curo.flightlog.feature.dashboard.ui

enum class FlightLogDateFilter {
    All,
    Today,
    Last7Days,
    Last30Days,
}
