/*
 * Synchronous check of whether all-files storage access is granted.
 */
package com.elvitec.curo.flightlog.domain.repo

interface DjiFlightRecordStorageAccessPort {
    fun hasAllFilesAccess(): Boolean
}
