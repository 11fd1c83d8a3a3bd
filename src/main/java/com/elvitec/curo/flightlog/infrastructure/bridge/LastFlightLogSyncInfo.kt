/*
 * Pairs a sync's epoch-millisecond completion time with its file count.
 */
package com.elvitec.curo.flightlog.infrastructure.bridge

data class LastFlightLogSyncInfo(
    val epochMs: Long,
    val fileCount: Int,
)
