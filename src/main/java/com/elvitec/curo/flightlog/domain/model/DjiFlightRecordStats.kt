package com.elvitec.curo.flightlog.domain.model

/** Flight record file counts. */
data class DjiFlightRecordStats(
    val totalFiles: Int,
    val flightsToday: Int,
)
