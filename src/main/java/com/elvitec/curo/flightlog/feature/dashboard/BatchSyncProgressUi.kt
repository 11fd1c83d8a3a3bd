/*
 * Holds batch-sync counters and an overall progress fraction; every field defaults to zero or
 * false.
 */
package com.elvitec.curo.flightlog.feature.dashboard

data class BatchSyncProgressUi(
    val completed: Int = 0,
    val total: Int = 0,
    val failed: Int = 0,
    val skippedNoGps: Int = 0,
    val alreadyOnServer: Int = 0,
    val overallFraction: Float = 0f,
    val waitingNetwork: Boolean = false,
)
