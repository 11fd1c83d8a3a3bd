/*
 * Sorts flight log statuses into sync and stats groups: QUEUED and UPLOADING count as pending,
 * while SKIPPED_NO_GPS and FAILED count as rejected.
 */
@file:JvmName("FlightLogItemKt")

package com.elvitec.curo.flightlog.domain.model

/** Queued or currently uploading. */
fun FlightLogStatus.isEligibleForSync(): Boolean =
    this == FlightLogStatus.QUEUED || this == FlightLogStatus.UPLOADING

/** Same as [isEligibleForSync]. */
fun FlightLogStatus.isEligibleForAutoSync(): Boolean = isEligibleForSync()

/**
 * Reuses the sync rule, so changing which statuses sync also changes this stat.
 */
fun FlightLogStatus.isNotSyncedForStats(): Boolean = isEligibleForSync()

fun FlightLogStatus.isRejectedForStats(): Boolean =
    this == FlightLogStatus.SKIPPED_NO_GPS || this == FlightLogStatus.FAILED
